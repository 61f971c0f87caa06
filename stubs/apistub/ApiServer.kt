/*
 * Stand-in for the app's server, which can't be had here (the app calls it by fixed addresses,
 * https://api.example:8082/api/... and other host names, all port 8082). A small working server on the JDK's
 * HttpServer, listening on 127.0.0.1: the app keeps its addresses, and the system property `api.base` (its `base`)
 * makes HttpUtil send them here. State is in memory, per table a list of Gson JsonObjects; every answer is computed
 * from the state and the request, and writes change the state. Seed data: every *.json file in stubs/apistub
 * (seed.json and any a group adds beside it; tables of the same name are joined), or the file or folder named by the
 * system property `api.seed`; paths are relative to the working directory.
 * Answers are `{"status":..,"message":..,"data":..}`.
 *
 * Endpoint groups: every `object XxxApi : ApiGroup` in package apistub (file stubs/apistub/XxxApi.kt) is found and
 * registered at start; its `register(api)` adds handlers with `api.get(path) { req -> ... }` / `api.post(...)`.
 * Paths leave out the leading "/api"; a path ending in "/" matches by prefix and the rest is `req.tail`.
 * Run alone: `java -cp <classes and deps> apistub.ApiServerKt [port]` (or env API_PORT / property api.port).
 */
package apistub

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.JarURLConnection
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import javax.imageio.ImageIO

/** An endpoint group: an `object` named ...Api in package apistub. */
interface ApiGroup {
    fun register(api: ApiServer)
}

/** Thrown anywhere in a handler: answered as `{"status": status, "message": message}`. */
class ApiFail(val status: Int, message: String) : RuntimeException(message)

/** What a handler answers: HTTP code, content type and body. */
class Reply(val code: Int, val type: String, val body: ByteArray)

class Part(val name: String, val fileName: String?, val type: String?, val bytes: ByteArray)

val gson = Gson()

fun envelope(status: Int, message: String, data: Any?) = Reply(
    200, "application/json; charset=utf-8",
    gson.toJson(obj("status" to status, "message" to message, "data" to data)).toByteArray()
)

fun ok(data: Any? = null) = envelope(200, "操作成功", data)
fun fail(status: Int, message: String) = envelope(status, message, null)
fun html(code: Int, title: String, body: String) = Reply(
    code, "text/html; charset=utf-8",
    "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>$title</title></head><body><h3>$title</h3>$body</body></html>".toByteArray()
)

fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())

/** Milliseconds of a time given as millis or as "yyyy-MM-dd[ HH:mm:ss]"; null when empty or unreadable. */
fun millis(s: String?): Long? = when {
    s.isNullOrBlank() -> null
    s.all { it.isDigit() } -> s.toLong()
    else -> runCatching { SimpleDateFormat(if (s.length > 10) "yyyy-MM-dd HH:mm:ss" else "yyyy-MM-dd").parse(s).time }.getOrNull()
}

fun obj(vararg fields: Pair<String, Any?>) = JsonObject().apply { fields.forEach { (k, v) -> this[k] = v } }
operator fun JsonObject.set(key: String, value: Any?) = add(key, value as? JsonElement ?: gson.toJsonTree(value))
fun JsonObject.str(key: String): String? =
    get(key)?.takeUnless { it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
fun JsonObject.long(key: String): Long? = str(key)?.toDoubleOrNull()?.toLong()
fun JsonObject.int(key: String): Int? = long(key)?.toInt()

class Req(val api: ApiServer, val ex: HttpExchange, val path: String, val tail: String) {
    val bytes: ByteArray by lazy { ex.requestBody.readBytes() }
    /** The JSON body (empty when there is none). */
    val body: JsonObject by lazy {
        runCatching { JsonParser.parseString(String(bytes, Charsets.UTF_8)).asJsonObject }.getOrElse { JsonObject() }
    }
    val query: Map<String, String> by lazy {
        (ex.requestURI.rawQuery ?: "").split("&").filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
        }
    }
    val token: String? get() = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()?.ifEmpty { null }
    /** The signed-in account (the stored object itself: changes to it are kept), or null. */
    val account: JsonObject? get() = api.accountOf(token)
    /** The signed-in account, or the answer 401 "请先登录". */
    val me: JsonObject get() = account ?: throw ApiFail(401, "请先登录")
    val meId: Long get() = me.long("id")!!

    /** A body field (or else a query parameter) as text, null when absent or empty. */
    fun str(name: String): String? = (body.str(name) ?: query[name])?.ifEmpty { null }
    fun long(name: String): Long? = str(name)?.toDoubleOrNull()?.toLong()
    fun int(name: String, default: Int): Int = long(name)?.toInt() ?: default

    /** `{"rows": [...], "total": n}` of the page `pageNum` (from 1) / `pageSize` (default 10) of the request. */
    fun page(list: List<Any?>): JsonObject {
        val size = int("pageSize", 10)
        val rows = if (size <= 0) list else list.drop((int("pageNum", 1).coerceAtLeast(1) - 1) * size).take(size)
        return obj("rows" to rows, "total" to list.size)
    }

    /** A part of a multipart/form-data body. */
    fun part(name: String = "file"): Part? {
        val boundary = Regex("boundary=\"?([^\";]+)").find(ex.requestHeaders.getFirst("Content-Type") ?: "")
            ?.groupValues?.get(1) ?: return null
        for (chunk in String(bytes, Charsets.ISO_8859_1).split("--$boundary")) {
            val split = chunk.indexOf("\r\n\r\n")
            if (split < 0) continue
            val head = chunk.substring(0, split)
            fun header(re: String) = Regex(re, RegexOption.IGNORE_CASE).find(head)?.groupValues?.get(1)
            if (header("[; ]name=\"([^\"]*)\"") != name) continue
            val content = chunk.substring(split + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            return Part(name, header("filename=\"([^\"]*)\""), header("content-type:\\s*(\\S+)"), content)
        }
        return null
    }
}

class ApiServer private constructor(private val server: HttpServer) {
    val port: Int get() = server.address.port
    val base: String get() = "http://127.0.0.1:$port"

    /** The tables: name -> rows. */
    val db = mutableMapOf<String, MutableList<JsonObject>>()
    /** Login tokens -> account id. */
    val tokens = mutableMapOf<String, Long>()
    /** SMS codes: phone -> (code, sendType). */
    val codes = mutableMapOf<String, Pair<String, String?>>()
    /** Uploaded files' bytes by the id of their row in table "files". */
    val fileBytes = mutableMapOf<Long, ByteArray>()
    private val routes = mutableMapOf<String, (Req) -> Reply>()

    fun get(path: String, handler: (Req) -> Reply) = route("GET", path, handler)
    fun post(path: String, handler: (Req) -> Reply) = route("POST", path, handler)
    fun route(method: String, path: String, handler: (Req) -> Reply) {
        if (routes.put("$method $path", handler) != null) println("[apistub] $method $path registered twice")
    }

    fun table(name: String): MutableList<JsonObject> = db.getOrPut(name) { mutableListOf() }
    fun find(table: String, id: Long?): JsonObject? = table(table).firstOrNull { it.long("id") == id }
    fun nextId(table: String): Long = (table(table).mapNotNull { it.long("id") }.maxOrNull() ?: 0) + 1
    /** Adds the row (giving it the next id when it has none) and returns it. */
    fun insert(table: String, row: JsonObject): JsonObject {
        if (row.long("id") == null) row["id"] = nextId(table)
        table(table).add(row)
        return row
    }
    /** An address served here for a path ("/static/x.png") as stored in seed data; other addresses as they are. */
    fun abs(url: String?): String? = if (url != null && url.startsWith("/")) base + url else url

    fun accountOf(token: String?): JsonObject? = synchronized(this) { token?.let { find("accounts", tokens[it]) } }
    /** A new login token for the account. */
    fun tokenFor(accountId: Long): String = synchronized(this) {
        java.util.UUID.randomUUID().toString().replace("-", "").also { tokens[it] = accountId }
    }
    /** A login token for the account with this phone number (for tests). */
    fun tokenFor(phone: String): String = tokenFor(table("accounts").first { it.str("account") == phone }.long("id")!!)
    /** The last SMS code sent to the phone (for tests; the stand-in's SMS gateway). */
    fun lastCode(phone: String): String? = synchronized(this) { codes[phone]?.first }
    /** Whether the code is the one last sent to the phone (and for this sendType, when both name one). */
    fun checkCode(phone: String?, code: String?, sendType: String? = null): Boolean = synchronized(this) {
        val sent = codes[phone] ?: return false
        code != null && sent.first == code && (sendType == null || sent.second == null || sent.second == sendType)
    }
    /** A message for the account (shown by message/list). */
    fun addMessage(accountId: Long, title: String, content: String): JsonObject = insert(
        "messages", obj("accountID" to accountId, "title" to title, "content" to content, "createDate" to now())
    )
    /** The account's updateStatus record (MonitorAccountStatusResultBean), made when missing. */
    fun status(accountId: Long): JsonObject = table("accountStatus").firstOrNull { it.long("accountID") == accountId }
        ?: insert("accountStatus", obj("accountID" to accountId, "companyID" to 0))
    /** Marks something new for the account's "mine" page: field is one of the ...Timespan fields. */
    fun touchStatus(accountId: Long, field: String) { status(accountId)[field] = System.currentTimeMillis() }

    fun stop() = server.stop(0)

    private fun handle(ex: HttpExchange) {
        val reply = try {
            synchronized(this) { dispatch(ex) }
        } catch (e: Throwable) {
            println("[apistub] $e\n  " + e.stackTrace.take(10).joinToString("\n  "))
            envelope(500, e.toString(), null).let { Reply(500, it.type, it.body) }
        }
        println("[apistub] ${ex.requestMethod} ${ex.requestURI} -> ${reply.code} " + if (reply.type.contains("json")) String(reply.body).take(160) else reply.type)
        ex.responseHeaders.add("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.code, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        ex.responseBody.use { it.write(reply.body) }
    }

    private fun dispatch(ex: HttpExchange): Reply {
        val path = ex.requestURI.path.removePrefix("/api").ifEmpty { "/" }
        val key = "${ex.requestMethod} $path"
        val prefix = routes.keys.filter { it.endsWith("/") && key.startsWith(it) }.maxByOrNull { it.length }
        val handler = routes[key] ?: prefix?.let { routes[it] }
            ?: return fail(404, "no such endpoint: $key").let { Reply(404, it.type, it.body) }
        val req = Req(this, ex, path, if (routes[key] != null) "" else key.removePrefix(prefix!!))
        return try {
            handler(req)
        } catch (e: ApiFail) {
            fail(e.status, e.message ?: "")
        }
    }

    private fun registerBuiltins() {
        // uploaded files (see common/front/worker/oss/upload)
        get("/files/") { req ->
            val row = find("files", req.tail.substringBefore(".").toLongOrNull())
            val bytes = row?.let { fileBytes[it.long("id")] } ?: return@get html(404, "文件不存在", "")
            Reply(200, row.str("type") ?: "application/octet-stream", bytes)
        }
        // pictures named in seed data (adverts ...): a plain coloured PNG drawn from the name
        get("/static/") { req ->
            val image = BufferedImage(750, 300, BufferedImage.TYPE_INT_RGB)
            image.createGraphics().apply { color = Color(req.tail.hashCode() and 0xFFFFFF); fillRect(0, 0, 750, 300) }
            Reply(200, "image/png", ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray())
        }
    }

    companion object {
        /** Starts the stand-in on 127.0.0.1:port (0: a free port) with fresh state from the seed file. */
        fun start(port: Int = 0): ApiServer {
            val api = ApiServer(HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0))
            val seed = File(System.getProperty("api.seed") ?: "stubs/apistub")
            val files = if (seed.isDirectory) seed.listFiles { f -> f.name.endsWith(".json") }!!.sortedBy { it.name } else listOf(seed)
            for (file in files) JsonParser.parseString(file.readText()).asJsonObject.entrySet().forEach { (name, rows) ->
                api.table(name).addAll(rows.asJsonArray.map { it.asJsonObject })
            }
            api.registerBuiltins()
            groups().forEach { (Class.forName(it).getField("INSTANCE").get(null) as? ApiGroup)?.register(api) }
            api.server.createContext("/") { api.handle(it) }
            api.server.start()
            return api
        }

        /** Class names of the objects `apistub.*Api` beside this class (a folder or a jar). */
        private fun groups(): List<String> {
            val url = ApiServer::class.java.getResource("ApiServer.class")!!
            val names = if (url.protocol == "jar") (url.openConnection() as JarURLConnection).jarFile.entries().toList()
                .map { it.name }.filter { it.startsWith("apistub/") }.map { it.removePrefix("apistub/") }
            else File(url.toURI()).parentFile.list()!!.toList()
            return names.filter { it.endsWith("Api.class") && '$' !in it }.map { "apistub." + it.removeSuffix(".class") }.sorted()
        }
    }
}

fun main(args: Array<String>) {
    val port = (args.firstOrNull() ?: System.getenv("API_PORT") ?: System.getProperty("api.port"))?.toInt() ?: 0
    println("API stand-in listening on " + ApiServer.start(port).base)
}
