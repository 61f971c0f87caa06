/*
 * Part of the stand-in for the app's server (see ApiServer.kt): companies and projects as a leader sees them (match
 * home, new projects, project detail, status changes, the work tab), their status logs and failed inspections, the
 * reasons to refuse/cancel, company ratings, complaint types and complaints.
 *
 * Tables (seed: projects.json): `companies` (CompanyInfoResultBean), `projects` (ProjectInfoResultBean; one row per
 * project, with the leader it is matched to in workerLeaderID, 0 while open), `projectLogs` (programID, matchID,
 * status, cause..., createDate: one row per status reached), `inspectFails` (InspectFailResultBean), `cancelTypes`
 * and `complaintTypes` ({id, name}), `companyRates` (CompanyAppraiseResultBean + companyID, programID, accountID),
 * `complaints` (ComplaintListResultBean.ComplaintInfoItem; accountType "0" when an app account made it, as MineApi).
 * companyRates rows with rateType "c" are a company's rating of a leader (MineApi), others a rating of the company.
 * The leader's project totals (worker/program/worker/program/total) are answered by MineApi.
 * The leader's list filter `proStatus`: 1 matched and waiting for an answer (matched, inviting), 15 in progress
 * (agree ... besettle, without cancelagree), 11 finished (settleconfirm and later); other values: all of the leader's.
 */
package apistub

import com.google.gson.JsonObject

object ProjectApi : ApiGroup {
    private val order = listOf(
        "created", "matching", "matched", "inviting", "refuse", "agree", "cancelagree", "beupload", "beconfirm", "matchsuc",
        "intoed", "building", "beinspect", "noinspect", "inspected", "besettle", "settleconfirm", "finish", "cancel", "close"
    )

    /** As ProjectInfoResultBean.getProgress: 1 created ... 20 close. */
    fun progress(status: String?): Int = order.indexOf(status) + 1

    fun waiting(p: JsonObject) = p.str("status") in setOf("matched", "inviting")
    fun going(p: JsonObject) = progress(p.str("status")) in 6..16 && p.str("status") != "cancelagree"

    /** The statuses after which a project has ended (17 settleconfirm and later), for the leader, its team and workers. */
    val ended = setOf("settleconfirm", "finish", "cancel", "close")

    fun finished(p: JsonObject) = p.str("status") in ended

    /** What the leader may change a project to: action -> (the statuses it may come from, the new status). */
    private val moves = mapOf(
        "agree" to (setOf("matched", "inviting") to "agree"),
        "refuseinvite" to (setOf("matched", "inviting") to "refuse"),
        "cancelinvite" to (setOf("matched", "inviting") to "refuse"),
        "cancelagree" to (setOf("agree", "beupload", "beconfirm") to "cancelagree"),
        "beupload" to (setOf("beconfirm") to "beupload"),
        "matchsuc" to (setOf("beconfirm") to "matchsuc"),
        "intoed" to (setOf("matchsuc") to "intoed"),
        "beinspect" to (setOf("intoed", "building", "noinspect") to "beinspect"),
        "settleconfirm" to (setOf("besettle") to "settleconfirm")
    )

    override fun register(api: ApiServer) {
        fun project(id: Long?) = api.find("projects", id) ?: throw ApiFail(40004, "项目不存在")
        fun mine(req: Req) = api.table("projects").filter { it.long("workerLeaderID") == req.meId }
        // latest change first: a status change, else the match, else the project's creation
        val newestFirst = compareByDescending<JsonObject> {
            millis(it.str("updateDate") ?: (it.get("programMatch") as? JsonObject)?.str("createDate") ?: it.str("createDate")) ?: 0
        }.thenByDescending { it.long("id") }

        api.get("/worker/front/worker/program/home/gettotal") {
            val projects = api.table("projects")
            ok(obj(
                "companyTotal" to api.table("companies").size,
                "programTotal" to projects.size,
                "matchTotal" to projects.count { (it.long("workerLeaderID") ?: 0) > 0 }
            ))
        }
        api.post("/worker/front/worker/program/workerLeader/list") { req ->
            val filter: (JsonObject) -> Boolean = when (req.int("proStatus", 0)) {
                1 -> ::waiting
                15 -> ::going
                11 -> ::finished
                else -> { _ -> true }
            }
            ok(req.page(mine(req).filter(filter).sortedWith(newestFirst).map { view(api, it) }))
        }
        api.post("/worker/front/worker/program/home/list") { req ->
            val open = api.table("projects").filter { (it.long("workerLeaderID") ?: 0) == 0L && progress(it.str("status")) <= 2 }
            ok(req.page(open.sortedWith(newestFirst).map { view(api, it) }))
        }
        api.get("/worker/front/worker/program/detail/") { req ->
            req.me
            ok(view(api, project(req.tail.toLongOrNull())))
        }
        api.get("/worker/front/worker/program/workerleader/detail/") { req ->
            val p = project(req.tail.toLongOrNull())
            if (p.long("workerLeaderID") != req.meId) throw ApiFail(40004, "项目不存在")
            ok(view(api, p))
        }
        api.post("/worker/front/worker/program/update/status") { req ->
            val p = project(req.long("programID"))
            if (p.long("workerLeaderID") != req.meId || p.long("matchID") != req.long("matchID")) throw ApiFail(40004, "匹配记录不存在")
            val (from, to) = moves[req.str("status")] ?: throw ApiFail(40001, "状态错误")
            if (p.str("status") !in from) throw ApiFail(40003, "项目当前状态不能进行此操作")
            p["status"] = to
            p["updateDate"] = now()
            api.insert("projectLogs", obj(
                "programID" to p.long("id"), "matchID" to p.long("matchID"), "accountID" to req.meId, "status" to to,
                "causeTypeID" to req.long("causeTypeID"), "causeTypeName" to req.str("causeTypeName"), "cause" to req.str("cause"),
                "createDate" to now()
            ))
            if (to == "cancelagree") req.me["cancelMatchNum"] = (req.me.long("cancelMatchNum") ?: 0) + 1
            ok()
        }
        api.get("/worker/front/worker/program/cancelagreetype/list") { ok(api.table("cancelTypes")) }
        api.post("/worker/front/worker/program/logs/detailByPid") { req ->
            req.me
            ok(api.table("projectLogs").filter { it.long("programID") == req.long("programID") && it.str("status") == req.str("status") }
                .sortedByDescending { millis(it.str("createDate")) ?: 0 })
        }
        api.post("/worker/front/worker/program/inspectfail/list") { req ->
            req.me
            ok(req.page(api.table("inspectFails").filter { it.long("programID") == req.long("programID") }
                .sortedByDescending { millis(it.str("createDate")) ?: 0 }))
        }
        api.post("/worker/front/rate/company/list") { req ->
            val rates = api.table("companyRates").filter {
                it.str("rateType") != "c" && (it.long("companyID") ?: api.find("projects", it.long("programID"))?.long("companyID")) == req.long("companyID")
            }.sortedByDescending { millis(it.str("createDate")) ?: 0 }.map { rate ->
                // rows written by a rating carry the project only by id
                val p = api.find("projects", rate.long("programID"))
                rate.deepCopy().apply {
                    if (str("programName") == null) this["programName"] = p?.str("name")
                    if (str("programIntoDate") == null) this["programIntoDate"] = p?.str("intoDate")
                    if (str("programFinishDate") == null) this["programFinishDate"] = p?.str("finishDate")
                }
            }
            ok(req.page(rates))
        }
        api.get("/worker/front/complaintType/list") { ok(api.table("complaintTypes")) }
        api.post("/worker/front/complaint/add") { req ->
            val me = req.me
            val content = req.str("content")?.trim()?.ifEmpty { null } ?: throw ApiFail(40001, "请填写问题描述")
            val p = project(req.long("programID"))
            if (p.long("workerLeaderID") != me.long("id")) throw ApiFail(40004, "项目不存在")
            val type = api.find("complaintTypes", req.long("typeID")) ?: throw ApiFail(40001, "请选择投诉原因")
            if (openComplaints(api, p).any { it.long("accountID") == me.long("id") }) throw ApiFail(40005, "该项目还有投诉未处理")
            val company = api.find("companies", p.long("companyID"))
            val row = api.insert("complaints", obj(
                "accountID" to me.long("id"), "accountType" to "0", "workerName" to (me.str("realName") ?: me.str("nickName")),
                "workerAvatar" to me.str("avatar"), "complainedCompanyID" to p.long("companyID"), "companyName" to company?.str("name"),
                "companyAvatar" to api.abs(company?.str("avatar")), "programID" to p.long("id"), "programName" to p.str("name"),
                "typeID" to type.long("id"), "complaintTypeName" to type.str("name"), "content" to content, "status" to "created",
                "createDate" to now(), "replyList" to emptyList<Any>()
            ))
            api.touchStatus(me.long("id")!!, "complaintAddTimespan")
            ok(obj("id" to row.long("id")))
        }
    }

    /** Complaints about the project still waiting for the platform. */
    private fun openComplaints(api: ApiServer, p: JsonObject) =
        api.table("complaints").filter { it.long("programID") == p.long("id") && it.str("status") in setOf("created", "treated") }

    /** The project as the app reads it: with its company, its team (if one was made for it) and open complaints. */
    fun view(api: ApiServer, p: JsonObject): JsonObject = p.deepCopy().apply {
        val company = api.find("companies", p.long("companyID"))?.deepCopy()?.apply { this["avatar"] = api.abs(str("avatar")) }
        this["company"] = company
        this["companyName"] = company?.str("name") ?: p.str("companyName")
        this["companyAvatar"] = company?.str("avatar") ?: api.abs(p.str("companyAvatar"))
        this["agreeImgUrl"] = p.str("agreeImgUrl")?.split(",")?.joinToString(",") { api.abs(it)!! }
        this["complaintNum"] = (p.long("complaintNum") ?: 0) + openComplaints(api, p).size
        api.table("teams").firstOrNull { it.long("programID") == p.long("id") }?.let { team ->
            if ((p.long("teamID") ?: 0) == 0L) this["teamID"] = team.long("id")
            this["teamName"] = team.str("name")
            this["teamCreateDate"] = team.str("createDate")
        }
    }
}
