package com.lorvenor.socket.command.req

/** The heartbeat's payload: empty, sent as {}. */
class BeatReq
