package app.transport.net

/** The function a success listener (CctUploadClient.onSuccess) hands its task's result to. */
fun interface CallbackTarget {
    fun invoke(data: Any?)
}
