package net.minecraft.entity;

// Stand-in for the game's entity: the viewer whose sky colour is asked for.
public class Entity
{
}
