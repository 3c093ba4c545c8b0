package com.lorvenor.socket.command.bean

/**
 * 聊天消息
 * @property msgId String
 * @property type String 类型 text语音  本人的text非语音
 * @property content String
 * @property sendTime String 时间
 * @property userInfo UserInfo 头像
 */

data class ChatMsg(var msgSource: Int=1,
                   var msgId: String="",
                   var  type: String = "text",
                   var   content: String="",
                   var  sendTime: String="",
                   var  msgState: Int= 1,
                   var  userInfo: UserInfo = UserInfo(),
                    var  sendTo: String = "0" //消息接受人, 0公开消息,openId接收人
                   )
