package com.example.xiezang.event

//藏品转让
class TransferCardEvent {
}
