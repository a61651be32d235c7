package com.bravebex.application.loading

/**
 * Progress of the three phases, each from 0.0 to 1.0.
 */
interface ILoaderProgress {
    fun updateObbProgress(progress: Double)
    fun updateZipProgress(progress: Double)
    fun unzipProgress(progress: Double)

    fun interface ILoaderProgressObserver {
        fun observe(percentage: Int)
    }
}
