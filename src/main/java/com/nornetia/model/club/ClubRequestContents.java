package com.nornetia.model.club;

import com.google.gson.annotations.SerializedName;

/**
 * Содержимое заявки в клуб
 */
public class ClubRequestContents {

    /**
     * Преобразить себя
     */
    @SerializedName("transform")
    public boolean transform;

    /**
     * Стать здоровее
     */
    @SerializedName("better_health")
    public boolean betterHealth;

    /**
     * Нарастить мышечную массу
     */
    @SerializedName("build_muscle")
    public boolean buildMuscle;

    /**
     * Похудеть
     */
    @SerializedName("lose_fat")
    public boolean loseFat;

    /**
     * Дополнительная информация
     */
    @SerializedName("info")
    public String info;

    /**
     * Тренажерный зал
     */
    @SerializedName("at_gym")
    public boolean atGym;

    /**
     * Дома
     */
    @SerializedName("at_home")
    public boolean atHome;

    /**
     * Уличные занятия
     */
    @SerializedName("outdoor")
    public boolean outdoor;

    /**
     * Без оборудования
     */
    @SerializedName("without_equipment")
    public boolean withoutEquipment;

    /**
     * Тип заявки
     */
    @SerializedName("type")
    public String type;

}
