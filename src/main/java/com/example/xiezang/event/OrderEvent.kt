package com.example.xiezang.event

/*
* 订单
* */
class OrderEvent {
}
