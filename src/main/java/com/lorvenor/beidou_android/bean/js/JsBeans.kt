package com.lorvenor.beidou_android.bean.js

/* Payloads of the page bridge's calls: the field names are the pages' JSON keys. */

/** A class to join: ids, the student's role in it, its name and cover picture. */
data class ClassModel(
    var lessonId: String = "",
    var classId: String = "",
    var clazzId: String = "",
    var role: String = "",
    var name: String = "",
    var cover: String = ""
)

/** A recorded lesson: its address, id and the saved progress in percent. */
data class VideoModel(var videoplay: String = "", var videoid: String = "", var videorate: Int = 0)

data class AIClassBean(var videoplay: String = "", var videoid: String = "")

data class ImageSaveModel(var image: String = "")

data class UserHeaderImgModel(var objectKey: String = "", var url: String = "")
