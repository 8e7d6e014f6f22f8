// Part of a stand-in for the company's server (the real one can't be had here), for tests and
// local runs. State is kept in memory (Store.kt); nothing is canned, every reply is worked out from it.
// This file: the HTTP side (POST /service, POST /upload, GET pages), the method registry and the
// reply helpers the domain files use.
package com.welvino.stub

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

val gson = Gson()

/** The registration function of every domain file; a new domain file adds its own here. */
private val domains = listOf<(StubServer) -> Unit>(
    ::registerAccounts,
    ::registerHome,
    ::registerRecharge,
    ::registerWallet,
    ::registerCashout,
    ::registerPanel,
    ::registerShop,
    ::registerMlm,
    ::registerRepurchase
)

/** A GET resource: content type and bytes. */
class Page(val type: String, val body: ByteArray)

/** One part of a multipart/form-data body; filename is null for a text part. */
class Part(val name: String, val filename: String?, val data: ByteArray)

class StubServer {
    /** MethodName -> handler. Looked up by exact name first, then ignoring case. */
    val handlers: MutableMap<String, (JsonObject) -> JsonElement> = LinkedHashMap()
    /** GET path -> page maker (given the query parameters; null means 404). */
    val pages: MutableMap<String, (Map<String, String>) -> Page?> = LinkedHashMap()
    /** Prints one line per request when true (main sets it). */
    var verbose = false
    private var http: HttpServer? = null
    private var pool: ExecutorService? = null

    val port: Int get() = http?.address?.port ?: 0
    val baseUrl: String get() = "http://127.0.0.1:$port"

    /** A path on this server ("/img/logo.png") as a full URL; anything else is returned as is. */
    fun url(path: String) = if (path.startsWith("/")) baseUrl + path else path

    init {
        page("/img/logo.png", Page("image/png", solidPng(96, 96, 0x1E6FB8)))
        page("/img/avatar.png", Page("image/png", solidPng(64, 64, 0x9E9E9E)))
        domains.forEach { it(this) }
    }

    /** Registers a method. */
    fun on(name: String, h: (JsonObject) -> JsonElement) {
        handlers[name] = h
    }

    /** Registers a method that needs the calling member (Store.auth); unknown member or wrong password fails. */
    fun onMember(name: String, h: (JsonObject, Member) -> JsonElement) =
        on(name) { r -> Store.auth(r)?.let { h(r, it) } ?: fail("Invalid User ID or Password") }

    /** Serves fixed bytes at a GET path. */
    fun page(path: String, p: Page) {
        pages[path] = { p }
    }

    /** Serves an HTML text at a GET path; returns its full URL. */
    fun html(path: String, text: String): String {
        page(path, Page("text/html; charset=utf-8", text.toByteArray()))
        return url(path)
    }

    /** Runs one request object through the registry (the HTTP route calls this; tests may too). */
    fun call(r: JsonObject): JsonElement {
        val key = r.keySet().firstOrNull { it.equals("MethodName", true) }
        val name = if (key == null) "" else r.str(key)
        val h = handlers[name] ?: handlers.entries.firstOrNull { it.key.equals(name, true) }?.value
            ?: return fail("Unknown method $name")
        return try {
            synchronized(Store) { h(r) }
        } catch (e: Exception) {
            e.printStackTrace()
            fail("Server error: ${e.message}")
        }
    }

    /** Starts listening on 127.0.0.1:port (0 = any free port). */
    fun start(port: Int): StubServer {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/service") { ex -> reply(ex) { service(ex) } }
        s.createContext("/upload") { ex -> reply(ex) { upload(ex) } }
        s.createContext("/") { ex -> reply(ex) { get(ex) } }
        pool = Executors.newFixedThreadPool(4) { r -> Thread(r, "stub-server").apply { isDaemon = true } }
        s.executor = pool
        s.start()
        http = s
        return this
    }

    fun stop() {
        http?.stop(0)
        pool?.shutdownNow()
        http = null
    }

    private fun service(ex: HttpExchange): Page {
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val form = form(body) + form(ex.requestURI.rawQuery ?: "")
        val text = if (body.trim().startsWith("{")) body
            else form["Request"] ?: form.values.firstOrNull { it.trim().startsWith("{") } ?: body
        val r = try { JsonParser.parseString(text).asJsonObject } catch (e: Exception) { null }
        val out = if (r == null) fail("Bad request") else call(r)
        if (verbose) println("${r?.str("MethodName")} -> ${out.toString().take(200)}")
        return Page("application/json; charset=utf-8", gson.toJson(out).toByteArray())
    }

    private fun upload(ex: HttpExchange): Page {
        val parts = multipart(ex.requestBody.readBytes(), ex.requestHeaders.getFirst("Content-Type") ?: "")
        val method = parts.firstOrNull { it.name == "method" }?.data?.toString(Charsets.UTF_8) ?: "UploadImage"
        val file = parts.firstOrNull { it.filename != null }
        val out = when {
            !method.equals("UploadImage", true) -> fail("Unknown method $method")
            file == null || file.data.isEmpty() -> fail("No file received")
            else -> {
                val name = synchronized(Store) { Store.saveUpload(file.filename!!, file.data) }
                json("Status" to "0", "status" to "0", "imagename" to name, "message" to "Image uploaded")
            }
        }
        if (verbose) println("upload -> $out")
        return Page("application/json; charset=utf-8", gson.toJson(out).toByteArray())
    }

    private fun get(ex: HttpExchange): Page? {
        val path = ex.requestURI.path
        pages[path]?.let { return it(form(ex.requestURI.rawQuery ?: "")) }
        val name = path.substringAfter(UPLOAD_PATH, "")
        val bytes = synchronized(Store) { Store.core.uploads[name] } ?: return null
        return Page(if (name.endsWith(".png", true)) "image/png" else "image/jpeg", bytes)
    }

    private fun reply(ex: HttpExchange, make: () -> Page?) {
        val p = try { make() } catch (e: Exception) { e.printStackTrace(); null }
        val out = p ?: Page("text/plain", "Not found".toByteArray())
        ex.responseHeaders.add("Content-Type", out.type)
        ex.sendResponseHeaders(if (p == null) 404 else 200, out.body.size.toLong())
        ex.responseBody.use { it.write(out.body) }
    }

    companion object {
        /** Where uploaded files are served: UpdateKYCActivity loads BASE_KYC_IMAGE_URL + imagename. */
        const val UPLOAD_PATH = "/Administrator/kyc/"
    }
}

/** Runs the stand-in on its own: args = [port (default 18080)] [seed.json path]. */
fun main(args: Array<String>) {
    args.getOrNull(1)?.let { Store.load(File(it)) }
    val s = StubServer().start(args.getOrNull(0)?.toIntOrNull() ?: 18080)
    s.verbose = true
    println("Stand-in server on ${s.baseUrl} (seed ${Store.seedFile.absolutePath})")
}

// ---- reply helpers -------------------------------------------------------------------------

/** A JSON object from pairs; null becomes "", JSON elements pass, other objects go through Gson. */
fun json(vararg kv: Pair<String, Any?>): JsonObject = JsonObject().also { o -> kv.forEach { (k, v) -> o.add(k, toJson(v)) } }

fun toJson(v: Any?): JsonElement = when (v) {
    null -> JsonPrimitive("")
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    else -> gson.toJsonTree(v)
}

/** A JSON array of the given values (converted as in [json]); for the methods that reply with an array. */
fun jsonArray(vararg items: Any?): JsonArray = JsonArray().also { a -> items.forEach { a.add(toJson(it)) } }

/** Success: Status "0" with the text under message and Message, plus the given pairs. */
fun ok(message: String, vararg kv: Pair<String, Any?>): JsonObject =
    json("Status" to "0", "message" to message, "Message" to message, *kv)

/** Failure: Status "1" with the text under every key a screen reads it from. */
fun fail(message: String): JsonObject =
    json("Status" to "1", "message" to message, "Message" to message, "Error Description" to message)

/** Copies every key of [o] (e.g. a Gson tree of a record) into this object. */
fun JsonObject.merge(o: JsonElement): JsonObject = apply { o.asJsonObject.entrySet().forEach { add(it.key, it.value) } }

/** The first of [keys] present in the request, as trimmed text ("" if none). */
fun JsonObject.str(vararg keys: String): String {
    for (k in keys) {
        val v = get(k) ?: continue
        if (v.isJsonNull) continue
        return if (v.isJsonPrimitive) v.asString.trim() else v.toString()
    }
    return ""
}

/** A decimal amount from request text (0.0 if not a number). */
fun JsonObject.amount(vararg keys: String): Double = str(*keys).toDoubleOrNull() ?: 0.0

// ---- HTTP helpers ----------------------------------------------------------------------------

/** Parses a=b&c=d (URL-decoded). */
fun form(text: String): Map<String, String> = text.split('&').filter { '=' in it }.associate {
    URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
}

/** Splits a multipart/form-data body into its parts (bytes kept as sent). */
fun multipart(body: ByteArray, contentType: String): List<Part> {
    val boundary = Regex("boundary=\"?([^\";]+)\"?").find(contentType)?.groupValues?.get(1) ?: return emptyList()
    val text = String(body, Charsets.ISO_8859_1)   // one char per byte, so the parts come back byte-exact
    return text.split("--$boundary").mapNotNull { chunk ->
        val headEnd = chunk.indexOf("\r\n\r\n")
        if (headEnd < 0) return@mapNotNull null
        val head = chunk.substring(0, headEnd)
        val name = Regex("[;\\s]name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@mapNotNull null
        val file = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
        Part(name, file, chunk.substring(headEnd + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1))
    }
}

/** A one-colour PNG (RGB) of w x h pixels, built in code: the placeholder images. */
fun solidPng(w: Int, h: Int, rgb: Int): ByteArray {
    val raw = ByteArrayOutputStream()
    repeat(h) { raw.write(0); repeat(w) { raw.write(rgb shr 16 and 255); raw.write(rgb shr 8 and 255); raw.write(rgb and 255) } }
    val packed = ByteArrayOutputStream().also { b -> DeflaterOutputStream(b).use { it.write(raw.toByteArray()) } }
    val out = ByteArrayOutputStream()
    val data = DataOutputStream(out)
    data.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
    fun chunk(type: String, bytes: ByteArray) {
        val typed = type.toByteArray() + bytes
        data.writeInt(bytes.size)
        data.write(typed)
        data.writeInt(CRC32().apply { update(typed) }.value.toInt())
    }
    chunk("IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(8).put(2).put(0).put(0).put(0).array())
    chunk("IDAT", packed.toByteArray())
    chunk("IEND", ByteArray(0))
    return out.toByteArray()
}
