/*
 * Part of the stand-in for the app's server (see ApiServer.kt): the worker's side. A worker's invitations and
 * projects (worker/program/workerofleader/list, worker/program/worker/list), the work switch, the worker card and
 * certificates, a leader's history projects and ratings as a worker sees them, and leave requests as the worker makes
 * and reads them. Invitations, teams, members and leaves are the team group's tables (TeamApi.kt, teams.json); an
 * invitation is answered as TeamApi.inviteView gives it.
 *
 * Tables (seed: worker.json; ids of the seed rows from 1200 up; it adds no invitation, so that the team group's
 * invitation rules meet the state they expect):
 *  workerCards  UpdateCardInfoBean fields: id, workerID, phone, seniority, introduce, nodeTrees, workerCatalogIDs,
 *               workerCatalogNames, rootCatalogIDs, location, provinceCode, cityCode, coveredArea (names joined by
 *               ","), matchAreaList (MonitorServeLocationListResultBean: province, provinceCode, city, cityCode).
 *  certs        WorkerCertResultBean: id, workerID, name, certImgUrl, haveDate (yyyy-MM-dd), createDate; dates are
 *               answered in milliseconds, as the bean reads them.
 * List filters: workerofleader/list `proStatus` 4 the worker's open invitations (waiting, or accepted while the project
 * runs), 2 the accepted ones (with `workerLeaderID`, that leader's); worker/list `proStatus` 3 accepted ones whose
 * project ended, in the month `curDate` (yyyy-MM) of the project's finish; other values: all.
 */
package apistub

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.text.SimpleDateFormat
import java.util.Date

object WorkerApi : ApiGroup {

    override fun register(api: ApiServer) {
        fun invites(req: Req) = api.table("invites").filter { it.long("workerID") == req.meId }
            .sortedWith(compareByDescending<JsonObject> { millis(it.str("createDate")) ?: 0 }.thenByDescending { it.long("id") })
        fun projectStatus(invite: JsonObject) = api.find("projects", invite.long("programID")
            ?: api.find("teams", invite.long("teamID"))?.long("programID"))?.str("status")
        fun accepted(invite: JsonObject) = invite.str("inviteFlag") == "a"

        // ---- invitations and projects
        api.post("/worker/front/worker/program/workerofleader/list") { req ->
            val leader = req.long("workerLeaderID")?.takeIf { it > 0 }
            val rows = invites(req).filter { leader == null || it.long("workerLeaderID") == leader }.filter {
                when (req.str("proStatus")) {
                    "4" -> (it.str("inviteFlag") ?: "w") == "w" || (accepted(it) && projectStatus(it) !in ProjectApi.ended)
                    "2" -> accepted(it)
                    else -> true
                }
            }
            ok(req.page(rows.map { TeamApi.inviteView(api, it) }))
        }
        api.post("/worker/front/worker/program/worker/list") { req ->
            val month = req.str("curDate")
            val rows = invites(req).filter {
                if (req.str("proStatus") != "3") return@filter true
                val p = api.find("projects", it.long("programID"))
                val finish = millis(p?.str("finishDate")) ?: millis(p?.str("edate"))
                accepted(it) && projectStatus(it) in ProjectApi.ended &&
                        (month == null || (finish != null && SimpleDateFormat("yyyy-MM").format(Date(finish)) == month))
            }
            ok(req.page(rows.map { TeamApi.inviteView(api, it) }))
        }
        api.post("/worker/front/account/workerflag/update") { req ->
            val me = req.me
            val flag = req.str("workerFlag")
            if (flag != "w" && flag != "s") throw ApiFail(40001, "参数错误")
            if (me.str("workerFlag") == "b") throw ApiFail(40003, "工作中，不能切换用工状态")
            if (me.str("cardFlag") != "y") throw ApiFail(40005, "请您完成职业名片后，再开启应工")
            me["workerFlag"] = flag
            ok()
        }

        // ---- a leader's card as a worker sees it
        api.post("/worker/front/workerLeaderProgram/page/listOfLid") { req ->
            req.me
            val leader = req.long("id")
            ok(req.page(api.table("historyProjects").filter { it.long("workerID") == leader }
                .sortedByDescending { millis(it.str("startDate")) ?: 0 }))
        }
        api.post("/worker/front/rate/workerleader/list") { req ->
            req.me
            val leader = req.long("accountID")
            val values = listOf("leaderValue", "executValue", "cooperateValue", "serviceValue", "construcValue")
            ok(req.page(api.table("companyRates").filter { it.str("rateType") == "c" && (it.long("workerLeaderID") ?: it.long("accountID")) == leader }
                .sortedByDescending { millis(it.str("createDate")) ?: 0 }.map { r ->
                    val p = api.find("projects", r.long("programID"))
                    val company = api.find("companies", r.long("companyID") ?: p?.long("companyID"))
                    r.deepCopy().apply {
                        this["ProgramID"] = r.long("programID")
                        if (str("programName") == null) this["programName"] = p?.str("name") ?: p?.str("programName")
                        if (str("companyName") == null) this["companyName"] = company?.str("name") ?: p?.str("companyName")
                        this["companyAvatar"] = api.abs(r.str("companyAvatar") ?: company?.str("avatar"))
                        if (str("rate") == null) this["rate"] = values.mapNotNull { r.str(it)?.toDoubleOrNull() }.takeIf { it.isNotEmpty() }
                            ?.let { Math.round(it.average() * 10) / 10.0 } ?: 0
                    }
                }))
        }

        // ---- the worker card and certificates
        api.get("/worker/front/workercard/worker/detail") { req ->
            val me = req.me
            val card = api.table("workerCards").firstOrNull { it.long("workerID") == req.meId }
            ok((card?.deepCopy() ?: obj("workerID" to req.meId, "phone" to me.str("telphone"), "seniority" to 0)).apply {
                this["workerCertList"] = certs(api, req.meId)
            })
        }
        api.post("/worker/front/workercard/worker/update") { req ->
            val me = req.me
            if (me.str("verifyStatus") != "y") throw ApiFail(40003, "请先实名认证")
            val phone = req.str("phone") ?: throw ApiFail(40001, "请填写联系电话")
            if (req.str("workerCatalogNames") == null) throw ApiFail(40001, "请选择工种")
            val areas = (req.str("coveredAreaJSONStr")?.let { runCatching { JsonParser.parseString(it).asJsonArray }.getOrNull() }
                ?: req.body.get("matchAreaList")?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()).map { it.asJsonObject }
            if (areas.isEmpty()) throw ApiFail(40001, "请选择服务地区")
            if (areas.size > 5) throw ApiFail(40001, "最多可选5个应工服务地区")
            val card = api.table("workerCards").firstOrNull { it.long("workerID") == req.meId }
                ?: api.insert("workerCards", obj("workerID" to req.meId, "createDate" to now()))
            card["phone"] = phone
            card["seniority"] = req.long("seniority") ?: 0
            for (f in listOf("introduce", "nodeTrees", "workerCatalogIDs", "workerCatalogNames", "rootCatalogIDs")) req.str(f)?.let { card[f] = it }
            card["matchAreaList"] = areas.map { a ->
                obj("workerID" to req.meId, "accountType" to "worker", "province" to a.str("province"),
                    "provinceCode" to (a.int("provinceCode") ?: 0), "city" to (a.str("city") ?: "不限"), "cityCode" to (a.int("cityCode") ?: 0))
            }
            val names = areas.map { if (it.str("city").isNullOrEmpty() || it.str("city") == "不限") it.str("province") ?: "" else it.str("city")!! }
            card["coveredArea"] = names.joinToString(",")
            card["provinceCode"] = areas[0].int("provinceCode") ?: 0
            card["cityCode"] = areas[0].int("cityCode") ?: 0
            card["location"] = listOfNotNull(areas[0].str("province"), areas[0].str("city")?.takeIf { it != "不限" && it != areas[0].str("province") }).joinToString("")
            card["updateDate"] = now()
            // a first card opens the work switch
            if (me.str("cardFlag") != "y" && me.str("workerFlag") != "b") me["workerFlag"] = "w"
            me["cardFlag"] = "y"
            me["cardWorkerCatalogNames"] = card.str("workerCatalogNames")
            me["cardLocation"] = card.str("location")
            me["coveredArea"] = card.str("coveredArea")
            ok()
        }
        api.get("/worker/front/workercert/list") { req -> ok(certs(api, req.meId)) }
        api.post("/worker/front/workercert/addorupd") { req ->
            val id = req.meId
            val name = req.str("name")?.trim()?.ifEmpty { null } ?: throw ApiFail(40001, "请填写证书名称")
            val url = req.str("certImgUrl") ?: throw ApiFail(40001, "请上传证书照片")
            val have = millis(req.str("haveDate")) ?: throw ApiFail(40001, "请选择取得日期")
            val certId = req.long("id") ?: 0
            val row = if (certId == 0L) api.insert("certs", obj("workerID" to id, "createDate" to now()))
            else api.table("certs").firstOrNull { it.long("id") == certId && it.long("workerID") == id } ?: throw ApiFail(40004, "证书不存在")
            row["name"] = name
            row["certImgUrl"] = url
            row["haveDate"] = SimpleDateFormat("yyyy-MM-dd").format(Date(have))
            ok(obj("id" to row.long("id")))
        }
        api.post("/worker/front/workercert/delete") { req ->
            val id = req.meId
            if (!api.table("certs").removeIf { it.long("id") == req.long("id") && it.long("workerID") == id }) throw ApiFail(40004, "证书不存在")
            ok()
        }

        // ---- leave, as the worker asks for it and reads it; rows in the team group's `leaves`
        api.post("/worker/front/workerTeamLeave/add") { req ->
            val id = req.meId
            val teamID = req.long("teamID")
            val content = req.str("content")?.trim()?.ifEmpty { null } ?: throw ApiFail(40001, "请填写请假原因")
            val start = millis(req.str("sDate")) ?: throw ApiFail(40001, "请填写休假开始时间")
            val end = millis(req.str("eDate")) ?: throw ApiFail(40001, "请填写休假结束时间")
            if (end < start) throw ApiFail(40001, "结束时间必须大于开始时间")
            if (api.table("members").none { it.long("teamID") == teamID && it.long("workerID") == id && it.str("workerFlag") != "t" })
                throw ApiFail(40003, "您不在该班组中")
            val day = SimpleDateFormat("yyyy-MM-dd")
            val row = api.insert("leaves", obj(
                "teamID" to teamID, "accountID" to id, "workerID" to id, "content" to content,
                "startDate" to day.format(Date(start)), "endDate" to day.format(Date(end)), "status" to "w", "createDate" to now()
            ))
            ok(obj("id" to row.long("id")))
        }
        api.post("/worker/front/workerTeamLeave/worker/list") { req ->
            val id = req.meId
            val teamID = req.long("teamID")?.takeIf { it > 0 }
            val status = req.str("status")
            // sDate: a day of the month to show (the month's leaves: those overlapping it)
            val month = millis(req.str("sDate"))?.let { SimpleDateFormat("yyyy-MM").format(Date(it)) }
            ok(req.page(api.table("leaves").filter {
                (it.long("workerID") ?: it.long("accountID")) == id && (teamID == null || it.long("teamID") == teamID) &&
                        (status == null || it.str("status") == status) &&
                        (month == null || ((it.str("startDate") ?: "").take(7) <= month && (it.str("endDate") ?: "").take(7) >= month))
            }.sortedWith(compareByDescending<JsonObject> { millis(it.str("createDate")) ?: 0 }.thenByDescending { it.long("id") })))
        }
    }

    /** The worker's certificates as the app reads them (WorkerCertResultBean: dates in milliseconds). */
    private fun certs(api: ApiServer, workerID: Long) = api.table("certs").filter { it.long("workerID") == workerID }
        .sortedBy { it.long("id") }.map { c ->
            c.deepCopy().apply {
                this["certImgUrl"] = c.str("certImgUrl")?.split(",")?.joinToString(",") { api.abs(it)!! }
                this["haveDate"] = millis(c.str("haveDate")) ?: 0
                this["createDate"] = millis(c.str("createDate")) ?: 0
            }
        }
}
