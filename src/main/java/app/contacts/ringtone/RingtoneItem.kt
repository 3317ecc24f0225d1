package app.contacts.ringtone

/**
 * A row of the ringtone picker list: a section [HeaderItem] or a ringtone entry [Ringtone2].
 */
abstract class RingtoneItem
