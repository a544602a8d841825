/*
 * Describes one selectable sound by its display name, its Uri and a selection flag. The class is
 * also its own Comparator, so any instance can sort a list of SoundEntity by Uri text.
 */
package com.calbenex.diapersapp.entity;

import android.net.Uri;

import java.util.Comparator;

/**
 * 声音类
 */
public class SoundEntity implements Comparator<SoundEntity>{
    private Uri soundUri;
    private String name;
    private boolean isSelect;

    public SoundEntity(){

    }
    /**
     * The soundId parameter is stored as soundUri.
     */
    public SoundEntity(String name, Uri soundId){
        this.name=name;
        this.soundUri=soundId;
    }

    @Override
    public int compare(SoundEntity lhs, SoundEntity rhs) {
        return lhs.getSoundUri().toString().compareTo(rhs.getSoundUri().toString());
    }

    public String getName() {
        return name;
    }

    public Uri getSoundUri() {
        return soundUri;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSoundUri(Uri soundUri) {
        this.soundUri = soundUri;
    }

    @Override
    public String toString() {
        return "SoundEntity{" +
                "soundUri=" + "'"+soundUri + "'" +
                ", name='" + name + '\'' +
                ", isSelect=" + isSelect +
                '}';
    }
}
