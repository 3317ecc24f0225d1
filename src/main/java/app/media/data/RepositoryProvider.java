/*
 * A Function0 factory: each invoke builds a new MusicRepositoryImpl from the repository's
 * resolver, a readable database and the stored queryKey. requireNonNull makes a null database fail
 * right here.
 */
package app.media.data;

import app.music.MusicRepositoryImpl;
import kotlin.jvm.functions.Function0;

import java.util.Objects;

public final class RepositoryProvider implements Function0 {
    public final MusicRepository repository;
    public final QueryKey queryKey;

    public RepositoryProvider(MusicRepository repository, QueryKey queryKey) {
        this.repository = repository;
        this.queryKey = queryKey;
    }

    @Override
    public final Object invoke() {
        MusicRepository repository = this.repository;
        return new MusicRepositoryImpl(repository.resolver, Objects.requireNonNull(repository.database.getReadableDatabase()), queryKey);
    }
}
