// Stand-in for FML's FMLEnvironment (fateprototype's plain host): the stand-in always plays an integrated client.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    public static final Dist dist = Dist.CLIENT;

}
