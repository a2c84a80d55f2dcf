/*
 * Drives the generated query protocol from end to end. It builds a request with the DTO's chained
 * setters and nested builders, turns it into a soup map, adds a field that has no setter, and
 * renders the map to bytes. It then copies that soup into a fresh DTO and parses two hand-built
 * responses, reading them back through the DTO getters and PacketSection. Last, it shows the
 * SydApiException that rend raises when a required field is missing.
 */
package com.example.bank

import com.example.bank.dto.DTOquery
import com.example.bank.proto.Protoquery
import com.welbera.SydApiException
import com.welbera.proto.PacketSection
import com.welbera.proto.beautify
import java.nio.ByteBuffer

fun main() {
    val proto = Protoquery()

    // 请求: DTO 的 setter, 加上没有 setter 的 Int 值 (format="X" 的网点号)
    val req = DTOquery.Req()
            .setCurrency(DTOquery.Req.CurrencyOptions.OPV美元.bin)
            .setMemo("hi".toByteArray())
    // buildBody and buildCard each create a new nested object, store it in the parent and return
    // it, so the later setters fill Body and Card rather than req.
    req.buildBody().setAccount("6222000011".toByteArray()).setName("ZHANGS".toByteArray())
            .buildCard().setNo("8888".toByteArray())
    @Suppress("UNCHECKED_CAST")
    val params = req.toSoup() as MutableMap<String, Any>
    // The value goes into the map as an Int because the DTO offers no setter for it.
    params["branch"] = 255
    println("request:  " + proto.rend(params).beautify())

    // toSoup 的结果填回一个新的 DTO
    @Suppress("UNCHECKED_CAST")
    val copy = DTOquery.Req().fullFromSoup(req.toSoup() as Map<String, Any>)
    // The nested maps from toSoup rebuild Body and Card, so the card number survives the copy.
    println("copy:     memo=${copy.getMemoAsStr()} card=${copy.getBody()?.getCard()?.getNoAsStr()}")

    // 响应: 户名长度由 :len 脚本读出, 说明由 :if 决定, 附加字段可选
    val packet = proto.parse(response("Q00100" + "06" + "张三" + "USD" + "00012345" + "1" + "NOTE"))
    val res = DTOquery.Res().fullFromSoup(packet.resSoup())
    println("code=${res.getCodeAsStr()} ret=${res.getRetAsStr()} name=${res.getNameAsStr()}")
    println("currency=${res.getCurrencyAsStr()} cn=${res.getCurrencyCn()} index=${res.getCurrencyOptionIndex()} hex=${res.getCurrencyAsHex()}")
    println("balance=${(packet.toMap()["balance"] as PacketSection).int} note=${res.getNoteAsStr()} extra=${res.getExtraAsStr()}")

    // 返回码不是 "00" 时 :catch 提前结束解析
    val failed = proto.parse(response("Q001E1" + "06" + "张三")).resSoup()
    // Parsing stops at the caught return code, so the soup holds only the fields read up to it.
    println("catch: fields=${failed.keys.sorted()} ret=${(failed["ret"] as PacketSection).string}")

    // 缺少必需字段
    params.remove("branch")
    try {
        proto.rend(params)
    } catch (e: SydApiException) {
        println("error: ${e.message} (${e.code})")
    }
}

// 两字节长度头加上报文内容
fun response(body: String): ByteBuffer {
    val bytes = body.toByteArray()
    // The first header byte is always 0 and the second is the body size cut to 8 bits. The buffer
    // comes back positioned just after the body.
    return ByteBuffer.allocate(256).put(0).put(bytes.size.toByte()).put(bytes)
}
