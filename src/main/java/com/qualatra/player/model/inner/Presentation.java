/*
 * Serializable data for one presentation: ids, texts, file paths, flags, type and duration. It
 * also holds a back reference to its Ad, which is left out of serialization. Several fields have
 * only setters here.
 */
package com.qualatra.player.model.inner;

import java.io.Serializable;

/**
 * One file of an ad (video, music, image or web page) with its local paths and duration.
 */
public class Presentation implements Serializable {

    public enum Tipo {
        VIDEO, MUSIC, IMAGEN, WEB
    }

    private String id;
    private String titulo;
    private String descripcion;
    private String fullview;
    private String thumbnail;
    private String songImage;
    /**
     * Boxed Booleans, so an absent value stays null rather than false.
     */
    private Boolean especial;
    private Boolean principal;
    private Boolean continuo;
    private Tipo tipo;
    /**
     * Boxed, so getDuracion returns null until set. setDuracion takes a primitive, so once called
     * it always stores a value.
     */
    private Long duracion;
    /**
     * Transient: the ad already holds its presentations, and the player is copied through JSON.
     */
    private transient Ad anuncio;

    public boolean isStillImage() {
        // Calling equals on the constant makes a null tipo count as not an image instead of
        // throwing.
        return Tipo.IMAGEN.equals(tipo);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getFullview() {
        return fullview;
    }

    public void setFullview(String fullview) {
        this.fullview = fullview;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setSongImage(String songImage) {
        this.songImage = songImage;
    }

    public void setEspecial(Boolean especial) {
        this.especial = especial;
    }

    public void setPrincipal(Boolean principal) {
        this.principal = principal;
    }

    public void setContinuo(Boolean continuo) {
        this.continuo = continuo;
    }

    public Tipo getTipo() {
        return tipo;
    }

    public void setTipo(Tipo tipo) {
        this.tipo = tipo;
    }

    public Long getDuracion() {
        return duracion;
    }

    public void setDuracion(long duracion) {
        this.duracion = duracion;
    }

    /**
     * After a JSON copy this reference is null until it is set again here.
     */
    public void setAnuncio(Ad anuncio) {
        this.anuncio = anuncio;
    }
}
