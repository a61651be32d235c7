/*
 * Declares the calls for checking, launching and adding installed applications, and for loading
 * application lists. The request methods take a listener, and the getters return those lists as
 * byte arrays. Every member carries @Keep so that code shrinking keeps it.
 */
package com.bravebex.external_applications.wrappers

import androidx.annotation.Keep

abstract class AbstractApplicationManagerWrapperObject {

    @Keep
    abstract fun hasEvry(): Boolean

    @Keep
    abstract fun openEvry()

    @Keep
    abstract fun downloadEvry()

    @Keep
    abstract fun hasApplication(applicationId: String): Boolean

    @Keep
    abstract fun getResultArrayApplications(): ByteArray?

    @Keep
    abstract fun getResultArrayVRApplications(): ByteArray?

    @Keep
    abstract fun requestVRApplications(allPackageString: Array<String>?, listener: IApplicationManagerWrapperProxy)

    @Keep
    abstract fun requestApplications(listener: IApplicationManagerWrapperProxy)

    @Keep
    abstract fun openApplication(packageName: String)

    @Keep
    abstract fun addApplication(packageName: String)

    @Keep
    abstract fun dismiss()
}
