// Stand-in for the ads settings class (not served here): it keeps what it was last given.
package com.facebook.ads

object AdSettings {
    var options: Array<String> = emptyArray()
    var country = 0
    var state = 0

    fun setDataProcessingOptions(options: Array<String>) = setDataProcessingOptions(options, 0, 0)

    fun setDataProcessingOptions(options: Array<String>, country: Int, state: Int) {
        this.options = options
        this.country = country
        this.state = state
    }
}
