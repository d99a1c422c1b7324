package cybemex.project.voice.privateroom.model

/**
 * A system notice of the room (joins, leaves, seat and setting changes).
 */
class SystemMessageItem(val message: String?)
