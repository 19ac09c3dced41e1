// Stand-in for every server the code calls: a file store on 127.0.0.1 over a folder. GET serves
// the file at the path (404 if none), PUT stores the body there, POST appends it as a line.
package stubs

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

class StubServer(val root: File) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            val file = File(root, exchange.requestURI.path)
            val body = exchange.requestBody.readBytes()
            val answer = when (exchange.requestMethod) {
                "GET" -> file.takeIf { it.isFile }?.readBytes()
                "PUT" -> ByteArray(0).also { file.parentFile.mkdirs(); file.writeBytes(body) }
                "POST" -> ByteArray(0).also { file.parentFile.mkdirs(); file.appendBytes(body + '\n'.code.toByte()) }
                else -> null
            }
            exchange.sendResponseHeaders(if (answer == null) 404 else 200, if (answer == null || answer.isEmpty()) -1 else answer.size.toLong())
            answer?.let(exchange.responseBody::write)
            exchange.close()
        }
        server.start()
    }

    override fun close() = server.stop(0)
}
