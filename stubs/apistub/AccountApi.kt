/*
 * Part of the stand-in for the app's server (see ApiServer.kt): SMS codes, sign-in, the account, uploads, real-name
 * verification, settings, articles, adverts and messages.
 */
package apistub

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.zip.CRC32

/**
 * Registers the account endpoints on an ApiServer, all working on its in-memory tables, codes,
 * tokens and file bytes. sendsms makes a random six-digit code, keeps it in api.codes under the
 * phone and prints it rather than sending it. login and modifyaccount accept the code through
 * checkCode and then remove it; login finds or inserts the account row and returns a copy of it
 * with a fresh token. Handlers using req.me write into the stored account, so their changes
 * persist. Uploads keep their bytes under the new files row's id, and the ID-card reader derives
 * its fields from those bytes' CRC32, so the same picture always gives the same fields.
 */
object AccountApi : ApiGroup {
    private val random = java.security.SecureRandom()

    override fun register(api: ApiServer) {
        api.post("/worker/front/sms/sendsms") { req ->
            val phone = req.str("phone") ?: req.str("account")
            if (phone == null || !phone.matches(Regex("1\\d{10}"))) throw ApiFail(40001, "请输入正确的手机号")
            val code = String.format("%06d", random.nextInt(1000000))
            api.codes[phone] = code to req.str("sendType")
            println("[apistub] SMS to $phone (${req.str("sendType")}): 验证码 $code")
            ok()
        }
        api.post("/worker/front/sms/checksms") { req ->
            if (api.checkCode(req.str("phone"), req.str("vCode"), req.str("sendType"))) ok() else fail(40002, "验证码错误")
        }
        api.post("/worker/front/public/login") { req ->
            val phone = req.str("account") ?: throw ApiFail(40001, "请输入手机号")
            if (!api.checkCode(phone, req.str("vCode"))) throw ApiFail(40002, "验证码错误")
            api.codes.remove(phone)
            val account = api.table("accounts").firstOrNull { it.str("account") == phone } ?: api.insert(
                "accounts", obj(
                    "account" to phone, "telphone" to phone, "nickName" to "用户" + phone.takeLast(4),
                    "registerDate" to now(), "roleType" to req.str("roleType"), "rate" to 5, "verifyStatus" to "n",
                    "cardFlag" to "n", "matchFlag" to "n", "workerFlag" to "w", "depositFlag" to "n",
                    "depositAmount" to (api.table("settings").firstOrNull()?.long("depositAmount") ?: 0)
                )
            )
            account["device"] = req.str("device")
            ok(info(account, api.tokenFor(account.long("id")!!)))
        }
        api.get("/worker/front/account/info") { req -> ok(info(req.me, req.token)) }
        api.post("/worker/front/account/roletype/update") { req ->
            val me = req.me
            val roleType = req.str("roleType")
            if (roleType != "leader" && roleType != "worker") throw ApiFail(40001, "角色类型错误")
            me["roleType"] = roleType
            ok()
        }
        api.post("/worker/front/account/modifyaccount") { req ->
            val me = req.me
            val phone = req.str("account")
            if (!api.checkCode(phone, req.str("vCode"), "account")) throw ApiFail(40002, "验证码错误")
            if (api.table("accounts").any { it.str("account") == phone && it !== me }) throw ApiFail(40004, "该手机号已注册")
            api.codes.remove(phone)
            me["account"] = phone
            me["telphone"] = phone
            api.tokens.keys.filter { api.tokens[it] == me.long("id") }.forEach { api.tokens.remove(it) }
            ok()
        }
        api.get("/worker/front/updateStatus/getInfo") { req ->
            ok(api.status(req.meId).apply { this["accountType"] = req.me.str("roleType") })
        }
        api.post("/worker/front/account/logo/update") { req ->
            req.me["avatar"] = req.str("avatar") ?: throw ApiFail(40001, "请上传头像")
            ok()
        }
        api.post("/common/front/worker/oss/upload") { req ->
            val me = req.me
            val part = req.part("file") ?: throw ApiFail(40001, "请选择文件")
            val row = api.insert(
                "files", obj(
                    "accountID" to me.long("id"), "name" to part.fileName, "type" to (part.type ?: "image/jpeg"),
                    "size" to part.bytes.size, "createDate" to now()
                )
            )
            val id = row.long("id")!!
            api.fileBytes[id] = part.bytes
            row["url"] = api.base + "/files/" + id + "." + (part.fileName?.substringAfterLast('.', "jpg") ?: "jpg")
            ok(obj("fileUrl" to row.str("url")))
        }
        api.post("/worker/front/account/verify/ocr/idcard") { req -> ok(ocr(api, req)) }
        api.post("/worker/front/account/verify/update") { req ->
            val me = req.me
            if (req.str("realName") == null || req.str("cardNo") == null) throw ApiFail(40001, "请上传身份证正反面")
            me["realName"] = req.str("realName")
            me["cardNo"] = req.str("cardNo")
            me["verifyDate"] = req.str("verifyDate")
            me["birthday"] = req.str("birth")
            me["national"] = req.str("nationality")
            me["sex"] = req.str("sex")
            me["homeTown"] = req.str("address")
            me["idCardUrl"] = req.str("idCardUrl")
            me["verifyStatus"] = "y"
            ok()
        }
        api.get("/worker/front/public/settings") { ok(api.table("settings").firstOrNull()) }
        api.get("/company/front/public/article/detail/") { req ->
            val article = api.table("articles").firstOrNull { it.str("code") == req.tail }
                ?: return@get html(404, "文章不存在", "")
            html(200, article.str("title") ?: "", article.str("content") ?: "")
        }
        api.post("/worker/front/advert/getInfo") { req ->
            val adverts = api.table("adverts").filter {
                it.str("code") == req.str("code") && (it.str("platform") == req.str("platform") || it.str("platform") == "all")
            }.sortedBy { it.long("sort") ?: 0 }
            ok(obj("advertImgList" to adverts.map {
                obj("id" to it.long("id"), "title" to it.str("title"), "imgUrl" to api.abs(it.str("imgUrl")), "linkUrl" to api.abs(it.str("linkUrl")))
            }))
        }
        api.post("/worker/front/message/list") { req ->
            val after = millis(req.str("lastUpdateTime")) ?: 0
            val mine = api.table("messages").filter { it.long("accountID") == req.meId && (millis(it.str("createDate")) ?: 0) > after }
                .sortedByDescending { millis(it.str("createDate")) }
                .map { it.deepCopy().apply { this["createDate"] = millis(it.str("createDate")).toString() } }
            ok(req.page(mine))
        }
    }

    /** The account as the app reads it (MonitorLoginResultBean), with its login token. */
    private fun info(account: com.google.gson.JsonObject, token: String?) = account.deepCopy().apply { this["accessToken"] = token }

    /**
     * Reads an uploaded ID card picture (IDCardOcrResultBean): a file that is no JPEG/PNG picture is not recognised;
     * otherwise the fields follow from the picture's bytes (a name the account already has is kept), dates as yyyyMMdd.
     */
    private fun ocr(api: ApiServer, req: Req): com.google.gson.JsonObject {
        val me = req.me
        val row = Regex("/files/(\\d+)").find(req.str("idCardUrl") ?: "")?.let { api.find("files", it.groupValues[1].toLong()) }
        val bytes = row?.let { api.fileBytes[it.long("id")] }
        val picture = bytes != null && bytes.size > 4 && ((bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte()) ||
                String(bytes, 1, 3, Charsets.ISO_8859_1) == "PNG")
        if (!picture) return obj("success" to false)
        val h = CRC32().apply { update(bytes!!) }.value
        val day = SimpleDateFormat("yyyyMMdd")
        if (req.str("side") == "back") {
            val start = Calendar.getInstance().apply { add(Calendar.YEAR, -(h % 10).toInt()); add(Calendar.DAY_OF_YEAR, -(h % 300).toInt()) }
            val end = (start.clone() as Calendar).apply { add(Calendar.YEAR, 20) }
            return obj("success" to true, "issue" to "北京市公安局东城分局", "start_date" to day.format(start.time), "end_date" to day.format(end.time))
        }
        val birth = String.format("%04d%02d%02d", 1965 + h % 35, 1 + h / 35 % 12, 1 + h / 420 % 28)
        val seq = String.format("%03d", h / 11760 % 1000)
        val num = "110101$birth$seq"
        val weights = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
        val check = "10X98765432"[num.mapIndexed { i, c -> (c - '0') * weights[i] }.sum() % 11]
        val name = me.str("realName") ?: ("张王李赵刘陈杨黄"[(h % 8).toInt()].toString() + "伟芳娜敏静强磊军洋勇"[(h / 8 % 10).toInt()])
        return obj(
            "success" to true, "name" to name, "num" to num + check, "birth" to birth, "sex" to if (seq.last().code % 2 == 1) "男" else "女",
            "nationality" to "汉", "address" to "北京市东城区建国路${h % 200 + 1}号"
        )
    }
}
