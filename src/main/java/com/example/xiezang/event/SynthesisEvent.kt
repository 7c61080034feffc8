package com.example.xiezang.event

//合成
class SynthesisEvent {
}
