// Stand-in for FML's IConfigSpec (fateprototype's plain host): a config specification a mod registers.
package net.neoforged.fml.config;

public interface IConfigSpec {
}
