/*
 * Part of the stand-in for the app's server (see ApiServer.kt): a leader's teams (workerteam/...), their notices
 * (workerteampopup/...), invitations of workers and the workers' answers, members, leave requests as the leader
 * handles them, the work categories, a worker's card as a leader sees it, and the ratings a leader gives after a
 * project (rate/add, workerrate/addRateBatch).
 *
 * Tables (seed: teams.json; ids of the seed rows from 900 up):
 *  teams        TeamDetailResultBean's own fields: id, programID (the `projects` row id), workerID (the leader),
 *               name, secycle, setime, dinner, stay, createDate. The project's fields are filled in from `projects`.
 *  invites      id, teamID, programID, workerID, workerLeaderID, inviteFlag (w waiting, a accepted, r refused),
 *               workerCatalogIDs, workerCatalogNames, nodeTrees, salary, createDate, updateDate.
 *  members      WorkerInfoResultBean fields + teamID, accountID (= workerID, the worker), inviteID; workerFlag as
 *               stored is "w" (in the team) or "t" (removed, with deleteDate). Answered with workerFlag "b" once
 *               the project ended, "s" while an approved leave covers today.
 *  popups       NoticeResultBean + id, teamID.
 *  leaves       LeaveListResultBean / LeaveRecordResultBean fields + teamID, accountID (= workerID): id, content,
 *               startDate, endDate (yyyy-MM-dd), createDate, status (w waiting, a agreed, r refused, c cancelled),
 *               updateDate. Names, avatars and the totals are filled in when answered.
 *  workerRates  a leader's rating of a worker: programID, teamID, workerID, workerLeaderID, workerName,
 *               workerCatalogNames, serviceValue, efficValue, cooperateValue, rate, content, createDate.
 *  companyRates a leader's rating of a company (rateType "w"): programID, companyID, workerLeaderID, accountID,
 *               programName, programIntoDate, programFinishDate, safeValue, payValue, cooperateValue, rate, content.
 *  workerCatalogs  flat WorkCategoryResultBean rows (id, name, parentID 0 for a root, sort, status, hotFlag),
 *               answered as a tree.
 * inviteView(api, invite) gives an invitation as the worker's screens read it (ProjectInfoResultBean fields).
 */
package apistub

import com.google.gson.JsonObject

object TeamApi : ApiGroup {
    /** Project states in which a team can be made (after the match succeeded, before the inspection). */
    private val teamable = setOf("matchsuc", "intoed", "building", "beinspect", "noinspect")
    private const val DAY = 24 * 3600 * 1000L

    override fun register(api: ApiServer) {
        fun team(id: Long?) = api.find("teams", id) ?: throw ApiFail(40004, "班组不存在")
        /** The team, when the signed-in account leads it. */
        fun myTeam(req: Req, id: Long?) = team(id).also { if (it.long("workerID") != req.meId) throw ApiFail(40003, "无权操作该班组") }
        fun projectOf(team: JsonObject) = api.find("projects", team.long("programID"))
        fun myProject(req: Req, id: Long?) = api.find("projects", id)?.takeIf { leaderOf(it) == req.meId }
            ?: throw ApiFail(40004, "项目不存在")

        // ---- teams
        api.post("/worker/front/workerteam/createTeam") { req ->
            val p = myProject(req, req.long("programID"))
            val name = req.str("name")?.trim()?.ifEmpty { null } ?: throw ApiFail(40001, "请输入班组名称")
            val choices = listOf("secycle", "setime", "dinner", "stay").map { it to req.str(it) }
            if (choices.any { it.second == null }) throw ApiFail(40001, "请完善班组信息")
            if (p.str("status") !in teamable) throw ApiFail(40003, "项目匹配成功后才能创建班组")
            if (api.table("teams").any { it.long("programID") == p.long("id") }) throw ApiFail(40005, "该项目已创建班组")
            val team = api.insert("teams", obj("programID" to p.long("id"), "workerID" to req.meId, "name" to name, "createDate" to now())
                .apply { choices.forEach { (k, v) -> this[k] = v } })
            p["teamID"] = team.long("id")
            ok(obj("id" to team.long("id")))
        }
        api.post("/worker/front/workerteam/program/getinfo") { req ->
            val p = myProject(req, req.long("programID"))
            ok(teamView(api, api.table("teams").firstOrNull { it.long("programID") == p.long("id") } ?: throw ApiFail(40004, "该项目还没有班组")))
        }
        api.post("/worker/front/workerteam/program/getStatus") { req ->
            req.me
            ok(obj("total" to api.table("teams").count { it.long("programID") == req.long("programID") }))
        }
        api.get("/worker/front/workerteam/analyse/") { req ->
            // a project without a team (teamID 0) has no workers
            val id = req.tail.toLongOrNull()
            if (api.find("teams", id) != null) myTeam(req, id) else req.me
            val inTeam = api.table("members").filter { it.long("teamID") == id && it.str("workerFlag") != "t" }
            val flags = inTeam.map { memberFlag(api, it) }
            val byCatalog = inTeam.flatMap { m -> (m.str("workerCatalogNames") ?: "").split(",").filter { it.isNotBlank() } }
                .groupingBy { it }.eachCount()
            ok(obj(
                "workerTotal" to inTeam.size, "workNum" to flags.count { it != "s" }, "sleepNum" to flags.count { it == "s" },
                "memberAnalyseList" to byCatalog.map { (name, n) -> obj("workerCatalogName" to name, "workerTotal" to n) }
            ))
        }

        // ---- notices
        api.post("/worker/front/workerteampopup/list") { req ->
            val team = team(req.long("teamID"))
            if (!related(api, team, req.meId)) throw ApiFail(40003, "无权查看该班组")
            ok(req.page(api.table("popups").filter { it.long("teamID") == team.long("id") }
                .sortedWith(compareByDescending<JsonObject> { millis(it.str("createDate")) ?: 0 }.thenByDescending { it.long("id") })))
        }
        api.post("/worker/front/workerteampopup/add") { req ->
            val team = myTeam(req, req.long("teamID"))
            val content = req.str("content")?.trim()?.ifEmpty { null } ?: throw ApiFail(40001, "请先填写公告内容")
            ok(obj("id" to api.insert("popups", obj("teamID" to team.long("id"), "content" to content, "createDate" to now())).long("id")))
        }

        // ---- leave requests, as the leader sees and handles them
        api.post("/worker/front/workerTeamLeave/workerleader/list") { req ->
            val team = myTeam(req, req.long("teamID"))
            val status = req.str("status")
            val from = millis(req.str("sDate"))
            val to = millis(req.str("eDate"))
            ok(req.page(api.table("leaves").filter {
                it.long("teamID") == team.long("id") && when (status) {
                    null -> true
                    "d" -> it.str("status") == "a" || it.str("status") == "r"
                    else -> it.str("status") == status
                } && (from == null || (millis(it.str("endDate")) ?: 0) >= from) && (to == null || (millis(it.str("startDate")) ?: 0) <= to)
            }.sortedWith(compareByDescending<JsonObject> { millis(it.str("createDate")) ?: 0 }.thenByDescending { it.long("id") })
                .map { leaveView(api, it) }))
        }
        api.post("/worker/front/workerTeamLeave/apply/update") { req ->
            val team = myTeam(req, req.long("teamID"))
            val leave = api.find("leaves", req.long("id"))?.takeIf { it.long("teamID") == team.long("id") }
                ?: throw ApiFail(40004, "请假记录不存在")
            val status = req.str("status")
            if (status != "a" && status != "r") throw ApiFail(40001, "状态错误")
            if (leave.str("status") != "w") throw ApiFail(40005, "该请假申请已处理")
            leave["status"] = status
            leave["updateDate"] = now()
            ok()
        }

        // ---- invitations
        api.post("/worker/front/workerteam/invite/workerleader/phone/search") { req ->
            val team = myTeam(req, req.long("teamID"))
            val phone = req.str("phone")
            if (phone == null || !phone.matches(Regex("1\\d{10}"))) throw ApiFail(40001, "请输入正确11位手机号码")
            ok(req.page(api.table("accounts").filter { it.str("account") == phone || it.str("telphone") == phone }
                .map { candidate(api, it, team) }))
        }
        api.post("/worker/front/workerteam/invite/workerleader/cooperate/list") { req ->
            val team = myTeam(req, req.long("teamID"))
            val myTeams = api.table("teams").filter { it.long("workerID") == req.meId }.mapNotNull { it.long("id") }.toSet()
            val workers = api.table("members").filter { it.long("teamID") in myTeams }
                .sortedByDescending { millis(it.str("createDate")) ?: 0 }.mapNotNull { it.long("workerID") }.distinct()
            ok(req.page(workers.mapNotNull { api.find("accounts", it) }.map { candidate(api, it, team) }))
        }
        api.post("/worker/front/workerteam/invite/sendTeamInvite") { req ->
            val team = myTeam(req, req.long("teamID"))
            if (ended(projectOf(team))) throw ApiFail(40003, "项目已结束，不能邀请工人")
            val worker = api.find("accounts", req.long("workerID"))?.takeIf { it.str("roleType") == "worker" }
                ?: throw ApiFail(40004, "工人不存在")
            if (worker.str("verifyStatus") != "y" || worker.str("cardFlag") != "y")
                throw ApiFail(40003, "该工人暂未完成实名认证或职业名片，建议您联系工人完成相关设置后再进行邀请")
            val names = req.str("workerCatalogNames") ?: throw ApiFail(40001, "请选择工种")
            when (lastInvite(api, team, worker.long("id"))?.str("inviteFlag")) {
                "w" -> throw ApiFail(40005, "已邀请该工人，请等待工人确认")
                "r" -> throw ApiFail(40005, "工人已拒绝您的班组邀请，暂无法重复邀请")
            }
            when (workerState(api, worker)) {
                "b" -> throw ApiFail(40005, if (activeTeams(api, worker.long("id")).any { it.long("id") == team.long("id") }) "工人已加入您的班组" else "工人已在其他班组工作中，暂无法邀请")
                "s" -> throw ApiFail(40005, "该工人目前正在休息中，暂无法邀请")
            }
            val invite = api.insert("invites", obj(
                "teamID" to team.long("id"), "programID" to team.long("programID"), "workerID" to worker.long("id"),
                "workerLeaderID" to req.meId, "inviteFlag" to "w", "workerCatalogIDs" to req.str("workerCatalogIDs"),
                "workerCatalogNames" to names, "nodeTrees" to req.str("nodeTrees"), "salary" to (req.str("salary") ?: "面议"),
                "createDate" to now()
            ))
            ok(obj("id" to invite.long("id")))
        }
        // the worker's answer
        api.post("/worker/front/workerteam/invite/status/update") { req ->
            val me = req.me
            val invite = api.find("invites", req.long("inviteID"))?.takeIf { it.long("workerID") == req.meId }
                ?: throw ApiFail(40004, "邀请不存在")
            val flag = req.str("inviteFlag")
            if (flag != "a" && flag != "r") throw ApiFail(40001, "状态错误")
            if (invite.str("inviteFlag") != "w") throw ApiFail(40005, "该邀请已处理")
            if (flag == "a") {
                val team = team(invite.long("teamID"))
                if (ended(projectOf(team))) throw ApiFail(40003, "项目已结束")
                if (activeTeams(api, req.meId).isNotEmpty()) throw ApiFail(40005, "您已在其他班组工作中，暂无法接受邀请")
                api.insert("members", obj(
                    "teamID" to team.long("id"), "programID" to team.long("programID"), "accountID" to req.meId, "workerID" to req.meId,
                    "inviteID" to invite.long("id"), "workerFlag" to "w", "workerCatalogIDs" to invite.str("workerCatalogIDs"),
                    "workerCatalogNames" to invite.str("workerCatalogNames"), "nodeTrees" to invite.str("nodeTrees"),
                    "salary" to invite.str("salary"), "rateFlag" to "n", "createDate" to now()
                ))
                me["workerFlag"] = "b"
            }
            invite["inviteFlag"] = flag
            invite["updateDate"] = now()
            ok()
        }
        api.get("/worker/front/workerteam/worker/proAndTeamDetail/") { req ->
            val team = team(req.tail.toLongOrNull())
            if (!related(api, team, req.meId)) throw ApiFail(40003, "无权查看该班组")
            val invite = lastInvite(api, team, req.meId)
            ok(inviteView(api, invite ?: obj("teamID" to team.long("id"), "programID" to team.long("programID"), "createDate" to team.str("createDate"))))
        }
        api.post("/worker/front/workerteam/invite/worker/cooperate/list") { req ->
            val mine = api.table("members").filter { it.long("workerID") == req.meId }
                .sortedByDescending { millis(it.str("createDate")) ?: 0 }
            val leaders = mine.mapNotNull { api.find("teams", it.long("teamID"))?.long("workerID") }.distinct()
            ok(req.page(leaders.mapNotNull { api.find("accounts", it) }.map { leader ->
                account(api, leader).apply {
                    this["workerLeaderTelphone"] = leader.str("telphone")
                    this["cardLocation"] = card(api, leader.long("id"))?.str("location")
                }
            }))
        }

        // ---- members
        api.post("/worker/front/workerteam/member/list") { req ->
            val team = team(req.long("teamID"))
            if (team.long("workerID") != req.meId && members(api, team).none { it.long("workerID") == req.meId && it.str("workerFlag") != "t" })
                throw ApiFail(40003, "无权查看该班组")
            val key = req.str("searchKey")?.trim()
            ok(req.page(members(api, team).filter {
                when (req.str("searchType")) {
                    "t" -> it.str("workerFlag") == "t"
                    "all" -> true
                    else -> it.str("workerFlag") != "t"
                }
            }.map { memberView(api, it) }.filter { key.isNullOrEmpty() || it.str("workerName")?.contains(key) == true || it.str("workerPhone") == key }))
        }
        api.post("/worker/front/workerteam/member/delete") { req ->
            val team = myTeam(req, req.long("teamID"))
            if (ended(projectOf(team))) throw ApiFail(40003, "项目已结束，不能移除组员")
            val ids = (req.str("ids") ?: "").split(",").mapNotNull { it.trim().toLongOrNull() }
            if (ids.isEmpty()) throw ApiFail(40001, "请选择要移出的工人")
            val rows = ids.map { id ->
                members(api, team).firstOrNull { it.long("id") == id && it.str("workerFlag") != "t" } ?: throw ApiFail(40004, "组员不存在")
            }
            for (m in rows) {
                m["workerFlag"] = "t"
                m["deleteDate"] = now()
                val worker = api.find("accounts", m.long("workerID"))
                if (worker != null && worker.str("workerFlag") == "b" && activeTeams(api, worker.long("id")).isEmpty()) worker["workerFlag"] = "w"
            }
            ok()
        }
        api.post("/worker/front/workerteam/team/getWorkerMemberinfo") { req ->
            val team = myTeam(req, req.long("teamID"))
            val m = members(api, team).filter { it.long("workerID") == req.long("workerID") }.maxByOrNull { millis(it.str("createDate")) ?: 0 }
                ?: throw ApiFail(40004, "组员不存在")
            val (num, days) = leaveTotals(api, team.long("id"), m.long("workerID"))
            ok(memberView(api, m).apply {
                this["totalTeamLeaveNum"] = num
                this["totalTeamLeaveDays"] = days
                this["workerTeam"] = teamView(api, team)
            })
        }

        // ---- work categories and a worker's card
        api.get("/worker/front/workercatalog/list") {
            val rows = api.table("workerCatalogs").filter { it.str("status") != "n" }.sortedWith(compareBy({ it.long("sort") ?: 0 }, { it.long("id") }))
            fun tree(parent: Long): List<JsonObject> = rows.filter { (it.long("parentID") ?: 0) == parent }.map {
                it.deepCopy().apply { this["childCatalog"] = tree(it.long("id")!!) }
            }
            ok(tree(0))
        }
        api.get("/worker/front/workercard/worker/id/detail/") { req ->
            req.me
            val worker = api.find("accounts", req.tail.toLongOrNull())?.takeIf { it.str("roleType") == "worker" }
                ?: throw ApiFail(40004, "工人不存在")
            val id = worker.long("id")
            ok((card(api, id)?.deepCopy() ?: JsonObject()).apply {
                this["workerID"] = id
                this["workerName"] = worker.str("realName") ?: worker.str("nickName")
                this["rate"] = worker.get("rate")
                if (str("phone") == null) this["phone"] = worker.str("telphone")
                if (get("workerCertList") == null) this["workerCertList"] = listOf("workerCerts", "certs").flatMap { t ->
                    api.table(t).filter { it.long("workerID") == id }
                }.map { c -> c.deepCopy().apply {
                    this["certImgUrl"] = c.str("certImgUrl")?.split(",")?.joinToString(",") { api.abs(it)!! }
                    this["createDate"] = millis(c.str("createDate")) ?: 0
                    this["haveDate"] = millis(c.str("haveDate")) ?: 0
                } }
            })
        }

        // ---- ratings after a project
        api.post("/worker/front/rate/program/list") { req ->
            ok(api.table("companyRates").filter {
                it.long("programID") == req.long("programID") && it.str("rateType") != "c" && (it.long("workerLeaderID") ?: it.long("accountID")) == req.meId
            })
        }
        api.post("/worker/front/rate/add") { req ->
            val p = myProject(req, req.long("programID"))
            if (p.str("status") !in ProjectApi.ended) throw ApiFail(40003, "项目结束后才能评价")
            if (p.str("workerRateFlag") == "y") throw ApiFail(40005, "已评价过该项目方")
            val values = listOf("safeValue", "payValue", "cooperateValue").map { it to (req.long(it) ?: 0) }
            if (values.any { it.second !in 1..5 }) throw ApiFail(40001, "请为每一项打分")
            api.insert("companyRates", obj(
                "rateType" to "w", "programID" to p.long("id"), "companyID" to p.long("companyID"), "workerLeaderID" to req.meId,
                "accountID" to req.meId, "programName" to p.str("name"), "programIntoDate" to p.str("intoDate"),
                "programFinishDate" to p.str("finishDate"), "rate" to Math.round(values.map { it.second }.average() * 10) / 10.0,
                "content" to req.str("content"), "createDate" to now()
            ).apply { values.forEach { (k, v) -> this[k] = v } })
            p["workerRateFlag"] = "y"
            ok()
        }
        api.post("/worker/front/workerrate/listbyworkerleaderid") { req ->
            val leader = req.long("workerLeaderID")?.takeIf { it > 0 } ?: req.meId
            ok(req.page(api.table("workerRates").filter { it.long("programID") == req.long("programID") && it.long("workerLeaderID") == leader }
                .map { r ->
                    val w = api.find("accounts", r.long("workerID"))
                    r.deepCopy().apply {
                        if (str("workerName") == null) this["workerName"] = w?.str("realName") ?: w?.str("nickName")
                        this["workerAvatar"] = api.abs(r.str("workerAvatar") ?: w?.str("avatar"))
                    }
                }))
        }
        api.post("/worker/front/workerrate/addRateBatch") { req ->
            val batch = req.body.getAsJsonObject("rateArray") ?: throw ApiFail(40001, "请评价工人")
            val p = myProject(req, batch.long("programID"))
            if (p.str("status") !in ProjectApi.ended) throw ApiFail(40003, "项目结束后才能评价")
            if (p.str("workerTeamRateFlag") == "y") throw ApiFail(40005, "已评价过本项目的工人")
            val team = api.table("teams").firstOrNull { it.long("programID") == p.long("id") } ?: throw ApiFail(40004, "该项目没有班组")
            val entries = batch.getAsJsonArray("data")?.map { it.asJsonObject } ?: emptyList()
            if (entries.isEmpty()) throw ApiFail(40001, "班组没有可评价的工人")
            val fields = listOf("serviceValue", "efficValue", "cooperateValue")
            val rows = entries.map { e ->
                val m = members(api, team).lastOrNull { it.long("workerID") == e.long("workerID") } ?: throw ApiFail(40004, "工人不在该班组")
                val values = fields.map { it to (e.str(it)?.toDoubleOrNull() ?: 0.0) }
                if (values.any { it.second < 1 || it.second > 5 }) throw ApiFail(40001, "请为每一项打分")
                m to values
            }
            for ((m, values) in rows) {
                val w = api.find("accounts", m.long("workerID"))
                api.insert("workerRates", obj(
                    "programID" to p.long("id"), "teamID" to team.long("id"), "workerID" to m.long("workerID"), "workerLeaderID" to req.meId,
                    "workerName" to (w?.str("realName") ?: w?.str("nickName")), "workerCatalogNames" to m.str("workerCatalogNames"),
                    "rate" to Math.round(values.map { it.second }.average() * 10) / 10.0,
                    "content" to entries.first { it.long("workerID") == m.long("workerID") }.str("content"), "createDate" to now()
                ).apply { values.forEach { (k, v) -> this[k] = v } })
                m["rateFlag"] = "y"
            }
            p["workerTeamRateFlag"] = "y"
            ok()
        }
    }

    /** The leader of a project row. */
    fun leaderOf(p: JsonObject): Long? = p.long("workerLeaderID")?.takeIf { it > 0 } ?: p.long("workerID")

    private fun ended(p: JsonObject?) = p?.str("status") in ProjectApi.ended

    private fun members(api: ApiServer, team: JsonObject) = api.table("members").filter { it.long("teamID") == team.long("id") }

    /** Whether the account leads the team, is or was in it, or was invited to it. */
    private fun related(api: ApiServer, team: JsonObject, id: Long) = team.long("workerID") == id ||
            api.table("members").any { it.long("teamID") == team.long("id") && it.long("workerID") == id } ||
            api.table("invites").any { it.long("teamID") == team.long("id") && it.long("workerID") == id }

    private fun lastInvite(api: ApiServer, team: JsonObject, workerID: Long?) = api.table("invites")
        .filter { it.long("teamID") == team.long("id") && it.long("workerID") == workerID }.maxByOrNull { it.long("id") ?: 0 }

    /** The teams the worker is working in now: a member, not removed, of a project that has not ended. */
    private fun activeTeams(api: ApiServer, workerID: Long?) = api.table("members")
        .filter { it.long("workerID") == workerID && it.str("workerFlag") != "t" }
        .mapNotNull { api.find("teams", it.long("teamID")) }.filter { !ended(api.find("projects", it.long("programID"))) }

    /** A worker's state for inviting: b working in a team, s resting, w waiting for work. */
    private fun workerState(api: ApiServer, worker: JsonObject) = when {
        activeTeams(api, worker.long("id")).isNotEmpty() -> "b"
        worker.str("workerFlag") == "s" -> "s"
        else -> "w"
    }

    /** A member's state: t removed, b the project ended, s on an approved leave today, w working. */
    private fun memberFlag(api: ApiServer, m: JsonObject): String {
        if (m.str("workerFlag") == "t") return "t"
        if (ended(api.find("projects", m.long("programID") ?: api.find("teams", m.long("teamID"))?.long("programID")))) return "b"
        val now = System.currentTimeMillis()
        val resting = api.table("leaves").any {
            it.long("teamID") == m.long("teamID") && it.long("workerID") == m.long("workerID") && it.str("status") == "a" &&
                    (millis(it.str("startDate")) ?: Long.MAX_VALUE) <= now && now < (millis(it.str("endDate")) ?: 0) + DAY
        }
        return if (resting) "s" else "w"
    }

    /** Approved leaves of the worker in the team: how many, and how many days in all. */
    private fun leaveTotals(api: ApiServer, teamID: Long?, workerID: Long?): Pair<Int, Long> {
        val agreed = api.table("leaves").filter { it.long("teamID") == teamID && it.long("workerID") == workerID && it.str("status") == "a" }
        return agreed.size to agreed.sumOf { ((millis(it.str("endDate")) ?: 0) - (millis(it.str("startDate")) ?: 0)) / DAY + 1 }
    }

    /** A worker card (worker's or leader's) by account id, from whichever table holds it. */
    private fun card(api: ApiServer, id: Long?) = listOf("workerCards", "cards").firstNotNullOfOrNull { t ->
        api.table(t).firstOrNull { it.long("workerID") == id }
    }

    /** An account as the app reads it (MonitorLoginResultBean), without secrets. */
    private fun account(api: ApiServer, a: JsonObject) = a.deepCopy().apply {
        remove("vcode"); remove("accessToken")
        this["avatar"] = api.abs(a.str("avatar"))
    }

    /** An account found for inviting into the team: with its card, its state and the last invitation's answer. */
    private fun candidate(api: ApiServer, a: JsonObject, team: JsonObject) = account(api, a).apply {
        val card = card(api, a.long("id"))
        this["cardLocation"] = card?.str("location")
        this["cardWorkerCatalogNames"] = card?.str("workerCatalogNames")
        this["workerTelphone"] = card?.str("phone") ?: a.str("telphone")
        this["teamID"] = team.long("id")
        this["inviteStatus"] = lastInvite(api, team, a.long("id"))?.str("inviteFlag")
        if (a.str("roleType") == "worker") this["workerFlag"] = workerState(api, a)
    }

    /** The team as the app reads it (TeamDetailResultBean), with its project's and leader's fields. */
    fun teamView(api: ApiServer, team: JsonObject): JsonObject = team.deepCopy().apply {
        val p = api.find("projects", team.long("programID"))
        val plan = p?.get("programPlan") as? JsonObject
        val company = api.find("companies", p?.long("companyID"))
        val leader = api.find("accounts", team.long("workerID"))
        this["programName"] = p?.str("name") ?: p?.str("programName")
        this["programAddress"] = p?.str("address")
        this["programProvince"] = p?.str("province")
        this["programCity"] = p?.str("city")
        this["programArea"] = p?.str("area")
        this["programConstruction"] = p?.str("construction")
        this["programWorkerCatalog"] = p?.str("workerCatalogNames")
        this["programLocked"] = p?.str("locked")
        this["programStatus"] = p?.str("status")
        this["programLat"] = p?.str("lat")
        this["programLng"] = p?.str("lng")
        this["intoDate"] = p?.str("intoDate") ?: plan?.str("intoDate")
        this["buildDate"] = p?.str("buildDate") ?: plan?.str("buildDate")
        this["finishDate"] = p?.str("finishDate") ?: plan?.str("finishDate")
        this["sdate"] = p?.str("sdate")
        this["edate"] = p?.str("edate")
        this["companyName"] = company?.str("name") ?: p?.str("companyName")
        this["companyAvatar"] = api.abs(company?.str("avatar") ?: p?.str("companyAvatar"))
        this["workerName"] = leader?.str("realName") ?: leader?.str("nickName")
        this["workerPhone"] = leader?.str("telphone")
        this["workerAvatar"] = api.abs(leader?.str("avatar"))
    }

    private fun memberView(api: ApiServer, m: JsonObject) = m.deepCopy().apply {
        val w = api.find("accounts", m.long("workerID"))
        this["workerName"] = w?.str("realName") ?: w?.str("nickName")
        this["workerPhone"] = w?.str("telphone")
        this["workerAvatar"] = api.abs(w?.str("avatar"))
        this["workerFlag"] = memberFlag(api, m)
    }

    private fun leaveView(api: ApiServer, leave: JsonObject) = leave.deepCopy().apply {
        val w = api.find("accounts", leave.long("workerID") ?: leave.long("accountID"))
        this["workerName"] = w?.str("realName") ?: w?.str("nickName")
        this["workerAvatar"] = api.abs(w?.str("avatar"))
        val (num, days) = leaveTotals(api, leave.long("teamID"), leave.long("workerID") ?: leave.long("accountID"))
        this["totalTeamLeaveNum"] = num
        this["totalTeamLeaveDays"] = days
    }

    /**
     * An invitation as the worker's screens read it (ProjectInfoResultBean / WorkerCompletedProjectResultBean fields):
     * id is the invitation's, status its answer (w, a, r), with the team's, project's and leader's fields.
     */
    fun inviteView(api: ApiServer, invite: JsonObject): JsonObject {
        val team = api.find("teams", invite.long("teamID")) ?: return invite.deepCopy()
        val teamInfo = teamView(api, team)
        val p = api.find("projects", team.long("programID"))
        return invite.deepCopy().apply {
            this["status"] = invite.str("inviteFlag")
            this["teamName"] = team.str("name")
            this["teamSecycle"] = team.str("secycle")
            this["teamSetime"] = team.str("setime")
            this["teamDinner"] = team.str("dinner")
            this["teamStay"] = team.str("stay")
            this["teamCreateDate"] = team.str("createDate")
            this["teamWorkerCount"] = members(api, team).count { it.str("workerFlag") != "t" }
            this["workerNum"] = get("teamWorkerCount")
            for (k in listOf("programName", "programAddress", "programProvince", "programCity", "programArea", "programConstruction",
                "programStatus", "programLocked", "programLat", "programLng", "companyName", "companyAvatar")) this[k] = teamInfo.get(k)
            this["address"] = teamInfo.str("programAddress")
            this["programIntoDate"] = teamInfo.str("intoDate")
            this["programBuildDate"] = teamInfo.str("buildDate")
            this["programFinishDate"] = teamInfo.str("finishDate")
            this["inviteWorkerDate"] = invite.str("createDate")
            this["workerLeaderID"] = team.long("workerID")
            this["workerLeaderName"] = teamInfo.str("workerName")
            this["workerLeaderPhone"] = teamInfo.str("workerPhone")
            this["workerLeaderAvatar"] = teamInfo.str("workerAvatar")
            this["teamPopupList"] = api.table("popups").filter { it.long("teamID") == team.long("id") }
                .sortedByDescending { millis(it.str("createDate")) ?: 0 }
            if (p != null) this["programID"] = p.long("id")
        }
    }
}
