/*
 * Emits one list of tracks, filtered and sorted. Media-store and ID3 tracks are merged, excluded
 * against the hidden folders and cached on the repository under its queryCache lock, keyed by that
 * folder set. Each call then narrows the cached list by source type and a prefix search. It sorts
 * the result by the chosen order with a locale-aware collator and emits it once.
 */
package app.media.data

import com.zalledex.ringtone.R
import model.ContactFilterParams as Track
import java.text.Collator
import java.util.Locale
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.sync.withLock
import app.picker.SnackbarMessage
import app.picker.SourceType

class RingtoneQueryLoader(
    private val repository: MusicRepository,
    private val query: String,
    private val hiddenFolders: Set<String>,
    private val sourceType: SourceType,
    private val orderBy: SnackbarMessage,
) : suspend (FlowCollector<List<Track>>) -> Unit {

    override suspend fun invoke(collector: FlowCollector<List<Track>>) {
        // The cache check and the rebuild both run under repository.queryCache, so no loader sees tracks
        // paired with a different hiddenFolders.
        val orderedTracks = repository.queryCache.withLock {
            // Reuse the cached library while the hidden folders are unchanged
            if (repository.cachedResult != null && repository.cachedHiddenFolders == hiddenFolders) {
                // This list is shared with other loaders. The steps below only build new lists
                // from it and never change it.
                repository.cachedResult!!
            } else {
                val collectedOwnedAudio = MusicRepository.queryMediaStoreTracks(repository, hiddenFolders)

                val recoveredLegacyAudio = MusicRepository.queryId3Tracks(repository, hiddenFolders)

                val filteredLibrary = MusicRepository.filterExcluded(
                    repository,
                    ArrayList(collectedOwnedAudio + recoveredLegacyAudio),
                    hiddenFolders
                )

                // A later call whose hiddenFolders set is equal element by element, compared with
                // ==, reuses this list without querying.
                repository.cachedResult = filteredLibrary
                repository.cachedHiddenFolders = hiddenFolders

                filteredLibrary
            }
        }

        var list: List<Track> = when (sourceType) {
            SourceType.ALL -> orderedTracks

            SourceType.CREATED -> {
                // The string is read from resources on every call, so it follows the current
                // configuration.
                val expectedArtist = repository.context.getString(R.string.artist_name)

                // The artist must equal the string exactly, ignoring case; a substring does not
                // count.
                orderedTracks.filter { track ->
                    track.artist.equals(expectedArtist, ignoreCase = true)
                }
            }

            SourceType.DOWNLOADED -> {
                // Either root is accepted, ignoring case. For example, "music/ringtonemaker/a.mp3"
                // passes and "Music/Other/RingtoneMaker/a.mp3" does not.
                orderedTracks.filter { track ->
                    track.relativePath.startsWith(
                        prefix = "Music/RingtoneMaker/",
                        ignoreCase = true
                    ) || track.relativePath.startsWith(
                        prefix = "RingtoneMaker/",
                        ignoreCase = true
                    )
                }
            }
        }

        // A blank or whitespace-only query skips this filter and keeps every track.
        if (query.isNotBlank()) {
            val prepared = query.lowercase()
            // Matches a prefix of the title, artist or album. For example, the query "be" matches
            // the title "Bells" but not "Let it be".
            list = list.filter { track ->
                track.title.lowercase().startsWith(prepared) ||
                    track.artist.lowercase().startsWith(prepared) ||
                    track.album.lowercase().startsWith(prepared)
            }
        }

        // PRIMARY strength ignores case and accents, so "Éclair" and "eclair" compare equal.
        val localizedComparator = Collator.getInstance(Locale.getDefault()).apply {
            strength = Collator.PRIMARY
        }

        // sortedWith is stable, so tracks that compare equal keep their order from the list above.
        val sorted = when (orderBy) {
            SnackbarMessage.TITLE -> list.sortedWith(
                CollatedFieldComparator(
                    localizedComparator,
                    0
                )
            )

            SnackbarMessage.ALBUM -> list.sortedWith(
                ChainedComparator(
                    SecondaryKeyComparator(
                        CollatedFieldComparator(
                            localizedComparator,
                            1
                        ), 0
                    ),
                    localizedComparator,
                    2
                )
            )

            SnackbarMessage.ARTIST -> list.sortedWith(
                ChainedComparator(
                    SecondaryKeyComparator(
                        ChainedComparator(
                            CollatedFieldComparator(
                                localizedComparator,
                                2
                            ),
                            localizedComparator,
                            0
                        ), 1
                    ),
                    localizedComparator,
                    1
                )
            )

            SnackbarMessage.DURATION -> list.sortedWith(RankComparator())
        }

        // Emits a single list, and the flow then ends.
        collector.emit(sorted)
    }
}
