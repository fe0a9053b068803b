package cn.talrefen.jinju.widgets.photoselect

interface PhotoReadyHandler {
    /**
     * code is SelectPhotoManager.CAMERA or ALBUM; path is the image file.
     */
    fun onPhotoReady(code: Int, path: String?)
}
