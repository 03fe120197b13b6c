/*
 * Policy record whose fields default to 0 or empty strings; toString prints only pageUrl.
 */
package com.quamedex.sdjiefqo.kbdwry.entity

class PolicyInfoObjModel {
    var id = 0
    var privUid = ""
    var privContent = ""
    var channelId = ""
    var channelName = ""
    var channelType = ""
    var pageUrl = ""
    var createDate = ""

    override fun toString(): String {
        return "PolicyInfoObjModel(pageUrl='$pageUrl')"
    }
}
