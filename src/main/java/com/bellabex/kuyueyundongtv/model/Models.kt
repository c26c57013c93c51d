/*
 * Each class mirrors one JSON response, with nested DataBean classes for its data object or array.
 * Every property has a default, so Gson can build the object and a key missing from the JSON
 * leaves "", 0 or an empty list.
 */
package com.bellabex.kuyueyundongtv.model

// Response bodies of HttpUtils and MySocket, read by Gson; field names follow the JSON.

class ModelWeather {
    /**
     * Unlike the other data fields this one is nullable, so a response without data leaves it
     * null.
     */
    var data: DataBean? = null

    class DataBean {
        var wea = ""
        var tem1 = ""
        var tem2 = ""
    }
}

class ModelUserInfo {
    var user_id = 0
    var nick_name = ""
    var avatar = ""
    var hanzhu = 0
    var success = 0
    var day = 0
    var expire_at = ""
}

class ModelVipOpenInfo {
    var month = 0
    var expire_at = ""
}

class ModelVipSet {
    var data = DataBean()

    class DataBean {
        var list = ArrayList<ListBean>()

        class ListBean {
            var price = 0
            var save_price = 0
            var month_price = 0
            var description = ""
            var product_type = 0
        }
    }
}

class ModelDescribe {
    var data = DataBean()

    class DataBean {
        var desc = ""
        var qr_url = ""
    }
}

class ModelMatchingRoom {
    var data = ArrayList<DataBean>()

    class DataBean {
        var track = ""
        var nick_name = ""
        var ip = ""
    }
}

class ModelQuickStart {
    /**
     * Reuses ModelMatchingRoom's entry type, since quick-start data is one object of that shape
     * rather than a list.
     */
    var data = ModelMatchingRoom.DataBean()
}

class ModelOrder {
    var data = ArrayList<DataBean>()

    class DataBean {
        var track = ""
        var nick_name = ""
        var ip = ""
    }
}
