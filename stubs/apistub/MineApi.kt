/*
 * Part of the stand-in for the app's server (see ApiServer.kt): the "mine" side of an account. The leader card and
 * history projects, description templates, match settings and areas, the project totals of the mine page, complaints
 * (list, detail, cancel, reply), violation records, deposits (records, pay application, return application) and the rating
 * reads over companyRates / workerRates.
 *
 * Tables (rows shaped as the beans the app reads): cards (MonitorCardInfoResultBean, one per leader by workerID),
 * historyProjects (MonitorHistoryProjectResultBean), cardTemplates ({content, roleType}), matchOptions ({type, name};
 * type one of recruit, secycle, setime, material, device, dinner, stay), matchSettings (MonitorMatchConditionsBean
 * with workerID), areas (flat MonitorServeLocationListResultBean: code, name, pcode), complaints
 * (ComplaintListResultBean.ComplaintInfoItem; accountID made it, complainedAccountID is the one complained about,
 * accountType "0" when an app account made it), againsts (AgainstInfoBean + accountID, status success/cancel),
 * deposits (DepositDetailInfo; createDate stored as text, answered in milliseconds). Ratings: companyRates rows with
 * rateType "c" are a company's rating of a leader (leaderValue ...), other rows a leader's rating of a company
 * (safeValue ...); workerRates rows are a leader's rating of a worker (workerID, workerLeaderID, programID ...).
 * A deposit application is recorded as waiting ("w"); nothing here marks money as paid.
 */
package apistub

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser

object MineApi : ApiGroup {
    private val optionLists = listOf(
        "recruit" to "recruitList", "secycle" to "secycleList", "setime" to "setimeList", "material" to "materialList",
        "device" to "deviceList", "dinner" to "dinnerList", "stay" to "stayList"
    )
    private val cardFields = listOf(
        "phone", "workerNum", "accpetRemark", "introduce", "imgUrls", "nodeTrees", "rootCatalogIDs", "workerCatalogIDs",
        "workerCatalogNames", "location", "peopleNumber", "provinceCode", "cityCode", "coveredArea"
    )
    private val matchFields = listOf(
        "recruitTypeID", "recruitType", "budget", "secycleID", "secycle", "setimeID", "setime", "materialID", "material",
        "deviceID", "device", "dinnerID", "dinner", "stayID", "stay", "workerCatalogNames", "workerCatalogIDs",
        "nodeTrees", "rootCatalogIDs"
    )
    private val leaderInviting = setOf("matching", "matched", "inviting")
    private val leaderFinished = setOf("settleconfirm", "finish")

    override fun register(api: ApiServer) {
        // the accounts' credit counters follow the seeded complaints and violation records
        api.table("accounts").forEach { a ->
            val against = api.table("complaints").filter { it.long("complainedAccountID") == a.long("id") }
            a["complaintNum"] = against.count { it.str("status") == "success" }
            a["complaintWaitNum"] = against.count { it.str("status") == "created" || it.str("status") == "treated" }
            a["againstNum"] = api.table("againsts").count { it.long("accountID") == a.long("id") && it.str("status") == "success" }
        }
        // ---- leader card
        api.get("/worker/front/workercard/leader/detail") { req -> ok(card(api, req.me)) }
        api.get("/worker/front/workercard/leader/id/detail/") { req ->
            val account = api.find("accounts", req.tail.toLongOrNull()) ?: throw ApiFail(40004, "班组长不存在")
            if (api.table("cards").none { it.long("workerID") == account.long("id") }) throw ApiFail(40004, "该班组长还未完善名片")
            ok(card(api, account))
        }
        api.post("/worker/front/workercard/leader/update") { req ->
            val me = req.me
            if (me.str("verifyStatus") != "y") throw ApiFail(40003, "请先实名认证")
            if (req.str("phone") == null) throw ApiFail(40001, "请填写联系电话")
            if (req.str("workerCatalogNames") == null) throw ApiFail(40001, "请选择工种")
            if (req.str("accpetRemark") == null) throw ApiFail(40001, "请填写班组介绍")
            val row = api.table("cards").firstOrNull { it.long("workerID") == req.meId }
                ?: api.insert("cards", obj("workerID" to req.meId, "createDate" to now()))
            cardFields.forEach { f -> req.body.get(f)?.let { row[f] = it } }
            row["updateDate"] = now()
            me["cardFlag"] = "y"
            me["cardWorkerNum"] = row.int("workerNum") ?: 0
            me["cardWorkerCatalogNames"] = row.str("workerCatalogNames")
            me["cardImgUrl"] = row.str("imgUrls")
            me["cardLocation"] = row.str("location")
            ok()
        }
        api.post("/worker/front/workerLeaderProgram/page/list") { req ->
            val id = req.meId
            ok(req.page(api.table("historyProjects").filter { it.long("workerID") == id }.sortedByDescending { millis(it.str("startDate")) ?: 0 }))
        }
        api.post("/worker/front/workerLeaderProgram/addorupd") { req ->
            val me = req.me
            val name = req.str("name") ?: throw ApiFail(40001, "请填写项目名称")
            val start = millis(req.str("startDate")) ?: throw ApiFail(40001, "请选择开始时间")
            val end = millis(req.str("endDate")) ?: throw ApiFail(40001, "请选择结束时间")
            if (start > end) throw ApiFail(40001, "开始时间不能晚于结束时间")
            val id = req.long("id") ?: 0
            val row = if (id == 0L) api.insert("historyProjects", obj("workerID" to me.long("id"), "createDate" to now()))
            else api.table("historyProjects").firstOrNull { it.long("id") == id && it.long("workerID") == me.long("id") }
                ?: throw ApiFail(40004, "项目经历不存在")
            row["name"] = name
            row["startDate"] = req.str("startDate")
            row["endDate"] = req.str("endDate")
            row["workerNum"] = req.str("workerNum")
            ok()
        }
        api.post("/worker/front/workerLeaderProgram/delete") { req ->
            val id = req.meId
            if (!api.table("historyProjects").removeIf { it.long("id") == req.long("id") && it.long("workerID") == id })
                throw ApiFail(40004, "项目经历不存在")
            ok()
        }
        api.post("/worker/front/workerCardTemplate/list") { req ->
            val role = req.me.str("roleType")
            ok(req.page(api.table("cardTemplates").filter { it.str("roleType") == null || it.str("roleType") == role }
                .sortedBy { it.long("sort") ?: 0 }))
        }

        // ---- match settings
        api.get("/worker/front/workerleader/matchoptions/list") {
            val options = api.table("matchOptions").sortedBy { it.long("sort") ?: it.long("id") }
            ok(JsonObject().apply {
                optionLists.forEach { (type, list) ->
                    this[list] = options.filter { it.str("type") == type }.map { obj("id" to it.long("id"), "name" to it.str("name")) }
                }
            })
        }
        api.get("/worker/front/account/workermatch/detail") { req ->
            ok(api.table("matchSettings").firstOrNull { it.long("workerID") == req.meId } ?: obj("workerID" to req.meId))
        }
        api.post("/worker/front/account/workermatch/update") { req ->
            val me = req.me
            if (me.str("verifyStatus") != "y") throw ApiFail(40003, "请先进行实名认证")
            if (req.str("workerCatalogIDs") == null && req.str("workerCatalogNames") == null) throw ApiFail(40001, "请选择工种")
            val areas = areasOf(req) ?: JsonArray()
            if (areas.size() == 0) throw ApiFail(40001, "请选择服务地区")
            if (areas.size() > 5) throw ApiFail(40001, "最多可选5个应工服务地区")
            val row = api.table("matchSettings").firstOrNull { it.long("workerID") == req.meId }
                ?: api.insert("matchSettings", obj("workerID" to req.meId, "accountType" to me.str("roleType")))
            matchFields.forEach { f -> req.body.get(f)?.let { row[f] = it } }
            row["matchAreaList"] = JsonArray().apply {
                areas.map { it.asJsonObject }.forEach { a ->
                    add(obj("workerID" to req.meId, "accountType" to me.str("roleType"), "province" to a.str("province"),
                        "provinceCode" to (a.int("provinceCode") ?: 0), "city" to (a.str("city") ?: "不限"), "cityCode" to (a.int("cityCode") ?: 0)))
                }
            }
            row["updateDate"] = now()
            me["matchRequirFlag"] = "y"
            me["coveredArea"] = areas.joinToString(",") { a -> a.asJsonObject.let { if (it.str("city").isNullOrEmpty() || it.str("city") == "不限") it.str("province") ?: "" else it.str("city")!! } }
            ok()
        }
        api.post("/worker/front/account/matchflag/update") { req ->
            val me = req.me
            val flag = req.str("matchFlag")
            if (flag != "y" && flag != "n") throw ApiFail(40001, "参数错误")
            if (flag == "y") {
                if (me.str("verifyStatus") != "y") throw ApiFail(40003, "请您先完成或更新认证信息")
                if (me.str("cardFlag") != "y") throw ApiFail(40005, "请您完成班组名片后，再设置匹配条件，开启应工")
                if (api.table("matchSettings").none { it.long("workerID") == req.meId }) throw ApiFail(40005, "请先设置匹配条件")
            }
            me["matchFlag"] = flag
            ok()
        }
        api.get("/worker/front/area/getarea") {
            val rows = api.table("areas").sortedWith(compareBy({ it.long("sort") ?: 0 }, { it.long("code") }))
            fun node(row: JsonObject): JsonObject = row.deepCopy().apply {
                val children = rows.filter { it.long("pcode") == row.long("code") }
                this["childArea"] = children.map { node(it) }
            }
            ok(rows.filter { (it.long("pcode") ?: 0) == 0L }.map { node(it) })
        }

        // ---- the mine page's totals (the worker mine page reads them too)
        api.get("/worker/front/worker/program/worker/program/total") { req ->
            val id = req.meId
            if (req.me.str("roleType") == "worker") {
                val invites = api.table("invites").filter { it.long("workerID") == id }
                fun projectStatus(invite: JsonObject) = api.find("projects", invite.long("programID"))?.str("status")
                val accepted = invites.filter { it.str("inviteFlag") == "a" }
                ok(obj(
                    "invitingTotal" to invites.count { (it.str("inviteFlag") ?: "w") == "w" },
                    "goingTotal" to accepted.count { projectStatus(it) !in ProjectApi.ended },
                    "finishTotal" to accepted.count { projectStatus(it) in leaderFinished }
                ))
            } else {
                val projects = api.table("projects").filter { it.long("workerLeaderID") == id }
                ok(obj(
                    "invitingTotal" to projects.count { it.str("status") in leaderInviting },
                    "goingTotal" to projects.count(ProjectApi::going),
                    "finishTotal" to projects.count { it.str("status") in leaderFinished }
                ))
            }
        }

        // ---- credit
        api.post("/worker/front/complaint/list") { req ->
            val id = req.meId
            val field = if (req.str("ctype") == "r") "complainedAccountID" else "accountID"
            ok(req.page(api.table("complaints").filter { it.long(field) == id }.sortedByDescending { millis(it.str("createDate")) ?: 0 }))
        }
        api.get("/worker/front/complaint/detail/") { req ->
            val id = req.meId
            val row = api.find("complaints", req.tail.toLongOrNull())
                ?.takeIf { it.long("accountID") == id || it.long("complainedAccountID") == id }
                ?: throw ApiFail(40004, "投诉不存在")
            ok(row)
        }
        /** A complaint the caller made, else 投诉不存在. */
        fun ownComplaint(req: Req, complaintID: Long?) =
            api.find("complaints", complaintID)?.takeIf { it.long("accountID") == req.meId } ?: throw ApiFail(40004, "投诉不存在")
        api.post("/worker/front/complaint/cancel") { req ->
            val id = req.meId
            val row = ownComplaint(req, req.long("id"))
            if (row.str("status") != "created" && row.str("status") != "treated") throw ApiFail(40006, "该投诉已处理，不能撤销")
            row["status"] = "fail"
            row["result"] = "投诉人已撤销投诉"
            row["edate"] = now()
            api.touchStatus(id, "complaintUpdateTimespan")
            row.long("complainedAccountID")?.takeIf { it > 0 }?.let { api.touchStatus(it, "complaintedUpdateTimespan") }
            ok()
        }
        api.post("/worker/front/complaint/reply") { req ->
            val row = ownComplaint(req, req.long("complaintID"))
            val content = req.str("content")?.takeIf { it.isNotBlank() } ?: throw ApiFail(40001, "请输入回复内容")
            val replies = row.get("replyList")?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()
            val ids = replies.mapNotNull { it.asJsonObject.long("id") }
            row["replyList"] = JsonArray().apply {
                add(obj("id" to (ids.maxOrNull() ?: 0) + 1, "complaintID" to row.long("id"), "replyType" to "user",
                    "content" to content, "createDate" to now()))
                addAll(replies)
            }
            ok()
        }
        val againsts = { req: Req ->
            val id = req.meId
            val status = req.str("status")
            ok(req.page(api.table("againsts").filter { it.long("accountID") == id && (status == null || it.str("status") == status) }
                .sortedByDescending { millis(it.str("createDate")) ?: 0 }))
        }
        api.post("/worker/front/against/getlist", againsts)
        api.post("/company/front/against/getlist", againsts)

        // ---- deposit
        api.post("/worker/front/deposit/list") { req ->
            val me = req.me
            ok(req.page(deposits(api, req.meId)).apply { this["extend"] = depositSummary(api, me) })
        }
        api.get("/worker/front/deposit/detail") { req ->
            // the records' page when the query asks for one (pageNum, pageSize), else all of them
            val list = deposits(api, req.meId)
            ok(depositSummary(api, req.me).apply { this["depositList"] = if (req.str("pageNum") == null) list else req.page(list)["rows"] })
        }
        api.get("/worker/front/deposit/apply/getreturndepositapplystatus") { req ->
            returnable(api, req.me)
            ok()
        }
        api.post("/worker/front/deposit/apply/depositapply") { req ->
            val me = req.me
            when (me.str("depositFlag")) {
                "y" -> throw ApiFail(40007, "保证金已缴纳")
                "w" -> throw ApiFail(40007, "保证金核验中，请耐心等待")
            }
            val owed = (me.long("depositAmount") ?: 0) - (me.long("paidPositAmount") ?: 0)
            if (owed <= 0) throw ApiFail(40007, "无需缴纳保证金")
            api.insert("deposits", obj(
                "accountID" to req.meId, "depositType" to "p", "flag" to "w", "amount" to owed,
                "depositAmount" to me.long("depositAmount"), "curDepositAmount" to me.long("depositAmount"),
                "cause" to "缴纳保证金", "complaintID" to 0, "createDate" to now()
            ))
            me["depositFlag"] = "w"
            ok()
        }
        api.post("/worker/front/deposit/apply/returndepositapply") { req ->
            val me = req.me
            if (!api.checkCode(me.str("telphone"), req.str("vCode"), "deposit")) throw ApiFail(40002, "验证码错误")
            if (req.str("bankNo") == null || req.str("bankName") == null) throw ApiFail(40001, "请填写银行卡信息")
            val paid = returnable(api, me)
            api.codes.remove(me.str("telphone"))
            api.insert("deposits", obj(
                "accountID" to req.meId, "depositType" to "r", "flag" to "w", "amount" to -paid,
                "depositAmount" to me.long("depositAmount"), "curDepositAmount" to me.long("depositAmount"),
                "cause" to "申请退还保证金", "complaintID" to 0, "bankName" to req.str("bankName"),
                "bankNo" to req.str("bankNo"), "bankOwner" to req.str("bankOwner"), "createDate" to now()
            ))
            me["returnDepositFlag"] = "w"
            ok()
        }

        // ---- appraisals
        api.post("/worker/front/rate/list") { req ->
            val id = req.meId
            val byCompany = req.str("rateType") == "c"
            val rows = api.table("companyRates").filter {
                (it.str("rateType") == "c") == byCompany && leaderOf(it) == id
            }.sortedByDescending { millis(it.str("createDate")) ?: 0 }
            ok(req.page(rows.map { rate(api, it, if (byCompany) listOf("leaderValue", "executValue", "cooperateValue", "serviceValue", "construcValue") else listOf("safeValue", "payValue", "cooperateValue")) }))
        }
        api.post("/worker/front/workerrate/list") { req ->
            val id = req.meId
            ok(req.page(api.table("workerRates").filter { it.long("workerID") == id }
                .sortedByDescending { millis(it.str("createDate")) ?: 0 }
                .map { rate(api, it, listOf("serviceValue", "efficValue", "cooperateValue")).apply { this["executValue"] = it.get("efficValue") } }))
        }
        api.post("/worker/front/workerrate/listOfWorkerProgram") { req ->
            val id = req.meId
            val programs = api.table("workerRates").filter { leaderOf(it) == id }
                .sortedByDescending { millis(it.str("createDate")) ?: 0 }.groupBy { it.long("programID") }
            ok(req.page(programs.map { (programID, rates) ->
                val companyRate = api.table("companyRates").firstOrNull { it.str("rateType") == "c" && it.long("programID") == programID && leaderOf(it) == id }
                val row = rate(api, companyRate ?: rates.first(), listOf("leaderValue", "executValue", "cooperateValue", "serviceValue", "construcValue"))
                row.apply { this["ProgramID"] = programID; this["workerRateTotal"] = rates.size; if (companyRate == null) remove("content") }
            }))
        }
        api.post("/worker/front/workerrate/listOfWorkerRate") { req ->
            val id = req.meId
            val programID = req.long("programID")
            ok(req.page(api.table("workerRates").filter { leaderOf(it) == id && it.long("programID") == programID }.map {
                val worker = api.find("accounts", it.long("workerID"))
                obj(
                    "WorkerName" to (it.str("workerName") ?: worker?.str("realName") ?: worker?.str("nickName")),
                    "WorkerAvatar" to api.abs(it.str("workerAvatar") ?: worker?.str("avatar")),
                    "Rate" to rateOf(it, listOf("serviceValue", "efficValue", "cooperateValue")),
                    "ServiceValue" to it.get("serviceValue"), "EfficValue" to it.get("efficValue"),
                    "CooperateValue" to it.get("cooperateValue"), "Content" to it.str("content")
                )
            }))
        }
        api.post("/worker/front/workerrate/listbyid") { req ->
            req.me
            val workerID = req.long("workerID")
            val all = req.str("isMine") == "true"
            ok(req.page(api.table("workerRates").filter {
                it.long("workerID") == workerID && (all || (rateOf(it, listOf("serviceValue", "efficValue", "cooperateValue")) >= 4 && !it.str("content").isNullOrBlank()))
            }.sortedByDescending { millis(it.str("createDate")) ?: 0 }.map { rate(api, it, listOf("serviceValue", "efficValue", "cooperateValue")) }))
        }
    }

    /** The leader's card as the app reads it (MonitorCardInfoResultBean), from the account and its card row. */
    private fun card(api: ApiServer, account: JsonObject): JsonObject {
        val id = account.long("id")
        val row = api.table("cards").firstOrNull { it.long("workerID") == id }
        return (row?.deepCopy() ?: obj("workerID" to id, "phone" to account.str("telphone"), "workerNum" to 0)).apply {
            this["workerLeaderName"] = account.str("realName")
            this["workerLeaderAvatar"] = api.abs(account.str("avatar"))
            this["verifyStatus"] = account.str("verifyStatus")
            this["rate"] = account.get("rate")
            str("imgUrls")?.let { urls -> this["imgUrls"] = urls.split(",").filter { it.isNotBlank() }.joinToString(",") { api.abs(it)!! } }
        }
    }

    /** The new areas of a match settings update: coveredAreaJSONStr (a JSON list) or else matchAreaList. */
    private fun areasOf(req: Req): JsonArray? {
        req.str("coveredAreaJSONStr")?.let { text ->
            val areas = runCatching { JsonParser.parseString(text) }.getOrElse { throw ApiFail(40001, "服务地区格式错误") }
            return if (areas.isJsonArray) areas.asJsonArray else null
        }
        return req.body.get("matchAreaList")?.takeIf { it.isJsonArray }?.asJsonArray
    }

    private fun deposits(api: ApiServer, accountId: Long) = api.table("deposits").filter { it.long("accountID") == accountId }
        .sortedByDescending { millis(it.str("createDate")) ?: 0 }
        .map { it.deepCopy().apply { this["createDate"] = millis(it.str("createDate"))?.toString() } }

    /** DepositDetailResultBean: the deposit due, what is still to pay, what was paid (confirmed) and deducted. */
    private fun depositSummary(api: ApiServer, me: JsonObject): JsonObject {
        val rows = api.table("deposits").filter { it.long("accountID") == me.long("id") && it.str("flag") == "y" }
        fun total(type: String) = rows.filter { it.str("depositType") == type }.sumOf { it.str("amount")?.toDouble() ?: 0.0 }
        val due = me.str("depositAmount")?.toDouble() ?: 0.0
        val paid = me.str("paidPositAmount")?.toDouble() ?: 0.0
        return obj(
            "depositAmount" to due, "paidDepositAmount" to maxOf(0.0, due - paid), "paidDepositAmountTotal" to total("p"),
            "depositAmountDiffTotal" to total("d"), "depositAmountReturnTotal" to -total("r")
        )
    }

    /** The amount that can be handed back, or the reason why none can. */
    private fun returnable(api: ApiServer, me: JsonObject): Long {
        val id = me.long("id")
        val paid = me.long("paidPositAmount") ?: 0
        if (me.str("depositFlag") != "y" || paid <= 0) throw ApiFail(40008, "您暂无可退还的保证金")
        if (api.table("deposits").any { it.long("accountID") == id && it.str("depositType") == "r" && it.str("flag") == "w" })
            throw ApiFail(40008, "您已提交退还申请，请耐心等待审核")
        if (api.table("complaints").any { it.long("complainedAccountID") == id && (it.str("status") == "created" || it.str("status") == "treated") })
            throw ApiFail(40008, "您有待处理的投诉，处理完成后才能申请退还保证金")
        return paid
    }

    private fun leaderOf(row: JsonObject) = row.long("workerLeaderID") ?: row.long("accountID")

    private fun rateOf(row: JsonObject, fields: List<String>): Double = row.str("rate")?.toDoubleOrNull()
        ?: fields.mapNotNull { row.str(it)?.toDoubleOrNull() }.takeIf { it.isNotEmpty() }?.let { Math.round(it.average() * 10) / 10.0 } ?: 0.0

    /** A rating row as the app reads it, with the project's and company's names filled in from their rows when missing. */
    private fun rate(api: ApiServer, row: JsonObject, fields: List<String>): JsonObject = row.deepCopy().apply {
        val project = api.find("projects", row.long("programID"))
        if (str("programName") == null) this["programName"] = project?.str("name") ?: project?.str("programName")
        if (str("programIntoDate") == null) this["programIntoDate"] = project?.str("intoDate") ?: project?.str("sdate")
        if (str("programFinishDate") == null) this["programFinishDate"] = project?.str("finishDate") ?: project?.str("edate")
        val company = api.find("companies", row.long("companyID") ?: project?.long("companyID"))
        if (str("companyName") == null) this["companyName"] = company?.str("name") ?: project?.str("companyName")
        this["companyAvatar"] = api.abs(str("companyAvatar") ?: company?.str("avatar") ?: project?.str("companyAvatar"))
        this["ProgramID"] = row.long("programID")
        this["rate"] = rateOf(row, fields)
    }
}
