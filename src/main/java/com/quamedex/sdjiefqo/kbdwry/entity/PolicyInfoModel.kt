/*
 * Holds a code, a message and a nested policy object that starts as an empty instance.
 */
package com.quamedex.sdjiefqo.kbdwry.entity

class PolicyInfoModel {
    var code = 0
    var msg = ""
    var obj = PolicyInfoObjModel()

    override fun toString(): String {
        return "PolicyInfoModel(code=$code, msg='$msg', obj=$obj)"
    }
}
