/*
 * Wraps a list of app items in an AppItemList message and serializes it into a byte array sized
 * exactly to the encoded message.
 */
package com.bravebex.external_applications

import com.bravebex.external_applications.nano.ExternalApplications.AppItem
import com.bravebex.external_applications.nano.ExternalApplications.AppItemList
import com.google.protobuf.nano.CodedOutputByteBufferNano

/*/*
 * NANO EXTENSIONS
 * */*/

fun List<AppItem>.toByteArray(): ByteArray {
    val item = AppItemList()
    item.list = this.toTypedArray()
    val result = ByteArray(item.serializedSize)
    item.writeTo(CodedOutputByteBufferNano.newInstance(result))
    return result
}
