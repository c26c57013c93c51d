/*
 * Fixed set of four game kinds, declared as enum constants.
 */
package com.bellabex.kuyueyundongtv.enum_

enum class GameName {
    Skiing, Run, Walk, Ride
}
