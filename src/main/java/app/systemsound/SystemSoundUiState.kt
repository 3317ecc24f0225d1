/*
 * Everything the sound screen renders, plus a one-shot error message.
 */
package app.systemsound

data class SystemSoundUiState(
    val sounds: List<SystemSoundItem>,
    val hasWritePermission: Boolean,
    val isLoading: Boolean,
    val error: String?
)
