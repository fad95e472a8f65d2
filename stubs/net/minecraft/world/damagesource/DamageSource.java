// Stand-in for Minecraft's DamageSource (fateprototype's plain host): what hurt an entity and who caused it.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String msgId;
    private final Entity causingEntity;
    private final Entity directEntity;

    public DamageSource(String msgId, Entity directEntity, Entity causingEntity) {
        this.msgId = msgId;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public String getMsgId() {
        return msgId;
    }

    public Entity getEntity() {
        return causingEntity;
    }

    public boolean isDirect() {
        return causingEntity == directEntity;
    }
}
