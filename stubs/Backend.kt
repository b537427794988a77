// Backend stand-in, not the real server: answers the app's five paths in an Envelope from a data
// file of tab-separated lines "group id name end-seconds-from-start", "item id title url reward".
package com.ralreza.prototype.stubs

import com.google.protobuf.ByteString
import com.google.protobuf.MessageLite
import com.ralreza.prototype.data.proto.EnvelopeProto.Envelope
import com.ralreza.prototype.data.proto.HongBaoProto.*
import com.ralreza.prototype.data.proto.ReadTaskProto.*
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

class Backend(dataFile: String, port: Int) {
    private val groups = LinkedHashMap<Int, HongBaoGroup>()
    private val items = ReadingItem.ReadingItemList.newBuilder()
    private val tasks = HashMap<Int, ReadingTask>()
    private val server = HttpServer.create(InetSocketAddress("localhost", port), 0)

    init {
        val start = now()
        for (f in File(dataFile).readLines().filter { it.isNotBlank() }.map { it.split('\t') }) {
            val id = f[1].toInt()
            if (f[0] == "group") {
                groups[id] = HongBaoGroup.newBuilder().setId(id).setName(f[2]).setEndTime(start + f[3].toInt()).build()
            } else {
                items.addItems(ReadingItem.newBuilder().setItemId(id).setTitle(f[2]).setBasicUrl(f[3]))
                tasks[id] = ReadingTask.newBuilder().setReward(f[4].toInt()).build()
            }
        }
        server.createContext("/") { exchange ->
            val answer = answer(exchange.requestURI.path.substring(1), exchange.requestBody.readBytes()).toByteArray()
            exchange.sendResponseHeaders(200, answer.size.toLong())
            exchange.responseBody.use { it.write(answer) }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun now() = (System.currentTimeMillis() / 1000L).toInt()

    private fun envelope(code: Int, data: MessageLite? = null, msg: String = "") =
        Envelope.newBuilder().setCode(code).setMsg(msg).setData(data?.toByteString() ?: ByteString.EMPTY).build()

    @Synchronized
    private fun answer(path: String, body: ByteArray): Envelope {
        if (path == "hongBao/getGroupList") return envelope(1, HongBaoGroupList.newBuilder().addAllGroups(groups.values).build())
        if (path == "reading/getItems") return envelope(1, items.build())
        if (path == "hongBao/qiangWenHao") {
            // An open group grants the right (code 0); an ended one comes back unchanged (code 1).
            val group = groups[QueryRightRequest.parseFrom(body).groupId] ?: return envelope(2, msg = "no such group")
            return if (group.endTime > now()) envelope(0, QueryRightResponse.newBuilder().setGranted(true).build()) else envelope(1)
        }
        val id = TaskRequest.parseFrom(body).itemId
        val task = tasks[id] ?: return envelope(2, msg = "no such task")
        if (path == "reading/getTask") return envelope(1, task)
        if (path != "reading/submitTask") return envelope(4, msg = "no such path")
        if (task.done) return envelope(3, msg = "task already submitted")
        tasks[id] = task.toBuilder().setDone(true).build()
        return envelope(1, SubmitTaskResponse.newBuilder().setReward(task.reward).build())
    }
}

fun main(args: Array<String>) {
    Backend(args[0], args[1].toInt())
}
