/*
 * A greenDAO entity for one stored message. Its annotations declare id as the primary key and
 * uniqueId as a unique column. The DAO reads and writes every field through the getters, the
 * setters and the constructor that takes all fields. The no-argument constructor leaves id null,
 * so an entity made that way gets its key only on insert.
 */
package com.pelriren.xinjianggong.greendao.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Unique;

/**
 * 消息，服务端的消息id作主键；uniqueId 为 账号id_消息id，accountID 区分账号。
 */
@Entity
public class MessageInfoBean {
    /**
     * A boxed Long so that null can mean no key yet; with a null id, the DAO leaves the column
     * unbound on insert.
     */
    @Id
    private Long id;
    /**
     * A second row with the same uniqueId cannot be stored alongside the first.
     */
    @Unique
    private String uniqueId;
    /**
     * Primitive, so it defaults to 0, and its column is NOT NULL.
     */
    private long accountID;
    private String title;
    private String content;
    /** 创建时间，毫秒数字符串 */
    private String createDate;
    /**
     * Defaults to false and is stored as 0 or 1.
     */
    private boolean readed;

    /**
     * Argument order matches the column ordinals that the DAO's readEntity uses.
     */
    public MessageInfoBean(Long id, String uniqueId, long accountID, String title, String content,
            String createDate, boolean readed) {
        this.id = id;
        this.uniqueId = uniqueId;
        this.accountID = accountID;
        this.title = title;
        this.content = content;
        this.createDate = createDate;
        this.readed = readed;
    }

    public MessageInfoBean() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUniqueId() {
        return this.uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public long getAccountID() {
        return this.accountID;
    }

    public void setAccountID(long accountID) {
        this.accountID = accountID;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateDate() {
        return this.createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    /**
     * Named getReaded rather than isReaded, and the DAO calls it by this name.
     */
    public boolean getReaded() {
        return this.readed;
    }

    public void setReaded(boolean readed) {
        this.readed = readed;
    }
}
