package com.example.xiezang.event

//地址
class AddressEvent {
}
