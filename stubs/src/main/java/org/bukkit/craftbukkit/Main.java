package org.bukkit.craftbukkit;
public class Main { public static void main(String[] a) { System.out.println("stand-in"); } }
