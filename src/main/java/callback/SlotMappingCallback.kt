package callback

/**
 * Runs once a slot mapping change has been handled.
 */
typealias SlotMappingCallback = () -> Unit
