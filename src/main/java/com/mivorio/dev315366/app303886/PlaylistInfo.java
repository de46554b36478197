package com.mivorio.dev315366.app303886;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The descriptive fields a playlist carries besides its tracks (author, artwork, links, the
 * managers' settings ...). Both {@link Playlist} and its builder have them: a manager copies
 * them from the old list to the builder, the builder hands them on to the list it builds, and
 * the list's JSON keeps them. None of them changes how a list plays.
 */
abstract class PlaylistInfo {
    /**
     * Every field name is its JSON key, so renaming one loses that value in JSON written under the
     * old name. takeInfo sets every field from a String, so every instance field here must stay a
     * String.
     */
    public String album, albumArt, albumArtUri, albumArtist, albumDetails, albumName, annotation,
            artist, artistDetails, artwork, artworkDetails, artworkUrl, attributes, author,
            autoAdvance, autoPlay, autoStart, backupId, baseUrl, btAuth, cacheKey, category,
            continuous, copyright, coverArt, coverText, coverUrl, creator, currentTrack,
            datePublished, defaultAlbum, defaultArtist, defaultImage, defaultMediaType,
            defaultTrackType, description, descriptionSource, details, downloadUrl, expiresMillis,
            explicit, extra, extraInfo, extras, fileNamePostfix, fileNamePrefix, fileNames,
            fileType, flags, folderName, format, genre, highQualityIconUrl, iconId, image,
            imageUrl, indexTrack, info, infoUrl, isLiveStream, isRotated, isStation,
            lastUpdatedMillis, link, location, locked, logoUrl, lowQualityIconUrl, maxAgeDays,
            maxErrors, mediaDir, metadata, minCacheTimeHours, nsfw, options, order, playlistImageId,
            playlistTTL, playlistTitle, position, properties, rootPath, settings, shoutcastString,
            songDetails, sortKey, sortOrder, sourceUrl, startIndex, streamUrl, subtitle, summary,
            tag, textColor, titleSource, trackType, trusted, typeSource, url, userAgent, version,
            webpageUri, website;

    /** Copies every field from other. */
    final void copyInfo(PlaylistInfo other) {
        try {
            // Only fields declared in this class are handled, not those of Playlist or the
            // builder. Static fields are skipped.
            for (Field field : PlaylistInfo.class.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    // Null values are copied too, so a field unset in other is cleared here.
                    field.set(this, field.get(other));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Puts every field that is set into json, under its own name. */
    final void putInfo(JSONObject json) throws JSONException {
        try {
            for (Field field : PlaylistInfo.class.getDeclaredFields()) {
                // Unset fields write no key, so a missing key means null.
                if (!Modifier.isStatic(field.getModifiers()) && field.get(this) != null) {
                    json.put(field.getName(), field.get(this));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets every field that json has, as putInfo wrote it. */
    final void takeInfo(JSONObject json) {
        try {
            for (Field field : PlaylistInfo.class.getDeclaredFields()) {
                // Fields whose key is missing keep their current value rather than being reset.
                if (!Modifier.isStatic(field.getModifiers()) && json.has(field.getName())) {
                    // optString turns a non-string JSON value into its string form.
                    field.set(this, json.optString(field.getName()));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
