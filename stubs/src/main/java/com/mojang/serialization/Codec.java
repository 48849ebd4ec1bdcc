// Stand-in for Mojang's DataFixerUpper Codec (not the real library): reads and writes a value as text.
package com.mojang.serialization;

import java.util.function.Function;

public record Codec<A>(Function<String, A> decoder, Function<A, String> encoder) {
    public static final Codec<String> STRING = new Codec<>(Function.identity(), Function.identity());

    public <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return new Codec<>(text -> to.apply(decoder.apply(text)), value -> encoder.apply(from.apply(value)));
    }
}
