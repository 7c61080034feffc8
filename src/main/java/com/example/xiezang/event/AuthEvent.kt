package com.example.xiezang.event

//实名认证结果
class AuthEvent {

}
