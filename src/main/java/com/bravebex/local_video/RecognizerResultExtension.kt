/*
 * Converts RecognizerResult protobufs to and from byte arrays.
 */
package com.bravebex.local_video

import androidx.annotation.Keep
import com.bravebex.local_video.data.nano.LocalVideo
import com.google.protobuf.nano.CodedOutputByteBufferNano
import com.google.protobuf.nano.InvalidProtocolBufferNanoException

@Keep
fun LocalVideo.RecognizerResult?.toByteArray(): ByteArray {
    // A null receiver yields an empty array, because the size falls back to 0 and writeTo is
    // skipped.
    val result = ByteArray(this?.serializedSize ?: 0)
    this?.writeTo(CodedOutputByteBufferNano.newInstance(result))
    return result
}

@Keep
@Throws(InvalidProtocolBufferNanoException::class)
fun ByteArray.toRecognizerResult(): LocalVideo.RecognizerResult {
    // Malformed bytes throw InvalidProtocolBufferNanoException instead of returning a result.
    return LocalVideo.RecognizerResult.parseFrom(this)
}
