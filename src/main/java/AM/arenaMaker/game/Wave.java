/*
 * Models one arena wave as a count per mob type plus a spawn delay, health and damage multipliers
 * and bonus points. A wave can be built from the plugin config, filled by one of three preset
 * generators, or written to and read back from a configuration section. Each preset calls the
 * one-argument constructor for the scaling values and then fills the mob map through addMob. save
 * and load use the same keys, and load falls back to number-based formulas for any key that is
 * missing.
 */
package AM.arenaMaker.game;

import AM.arenaMaker.ArenaMaker;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public class Wave {

    private final int number;
    private final Map<MobType, Integer> mobs;
    private final int delaySeconds;
    private final double healthMult;
    private final double damageMult;
    private final int bonusPoints;

    public Wave(int number) {
        this.number = number;
        this.mobs = new HashMap<>();
        // Reads the plugin instance's config, so this constructor only works once the plugin
        // instance is available.
        FileConfiguration cfg = ArenaMaker.getInstance().getConfig();
        this.delaySeconds = cfg.getInt("game.wave-delay", 5);
        // The multiplication is integer before the division by 100.0; with the default scale of
        // 10, wave 4 gives 40 / 100.0 = 0.4, so the multiplier is 1.4.
        this.healthMult = 1.0 + (number * cfg.getInt("wave.health-scale", 10) / 100.0);
        this.damageMult = 1.0 + (number * cfg.getInt("wave.damage-scale", 5) / 100.0);
        this.bonusPoints = number * 50;
    }

    /**
     * Keeps the given map itself, so later addMob calls on this wave also change the caller's map.
     */
    public Wave(int number, Map<MobType, Integer> mobs, int delaySeconds, double healthMult, double damageMult, int bonusPoints) {
        this.number = number;
        this.mobs = mobs;
        this.delaySeconds = delaySeconds;
        this.healthMult = healthMult;
        this.damageMult = damageMult;
        this.bonusPoints = bonusPoints;
    }

    public int getNumber() { return number; }
    public Map<MobType, Integer> getMobs() { return mobs; }
    /**
     * Adds to any existing count instead of replacing it, so adding the same type twice sums the
     * counts.
     */
    public void addMob(MobType type, int count) { mobs.put(type, mobs.getOrDefault(type, 0) + count); }
    public int getTotalMobs() { return mobs.values().stream().mapToInt(Integer::intValue).sum(); }
    public int getDelaySeconds() { return delaySeconds; }
    public double getHealthMult() { return healthMult; }
    public double getDamageMult() { return damageMult; }
    public int getBonusPoints() { return bonusPoints; }

    public void save(ConfigurationSection section) {
        section.set("delay", delaySeconds);
        section.set("health-mult", healthMult);
        section.set("damage-mult", damageMult);
        section.set("bonus-points", bonusPoints);
        for (Map.Entry<MobType, Integer> entry : mobs.entrySet()) {
            // Each mob count goes under "mobs." followed by the enum constant name, which load
            // passes to MobType.fromName.
            section.set("mobs." + entry.getKey().name(), entry.getValue());
        }
    }

    public static Wave load(int number, ConfigurationSection section) {
        Map<MobType, Integer> mobs = new HashMap<>();
        ConfigurationSection mobSection = section.getConfigurationSection("mobs");
        if (mobSection != null) {
            // Only direct children of "mobs" are read. If two keys resolve to the same type, the
            // later one overwrites the earlier count rather than adding to it.
            for (String key : mobSection.getKeys(false)) {
                MobType type = MobType.fromName(key);
                mobs.put(type, mobSection.getInt(key));
            }
        }
        return new Wave(number, mobs,
            section.getInt("delay", 5),
            section.getDouble("health-mult", 1.0 + number * 0.1),
            section.getDouble("damage-mult", 1.0 + number * 0.05),
            section.getInt("bonus-points", number * 50));
    }

    public static Wave createDefault(int waveNum) {
        Wave wave = new Wave(waveNum);
        // Counts scale with the wave number; for example, wave 7 gives baseCount 10, so 10
        // zombies, 5 skeletons, 3 spiders and 2 creepers.
        int baseCount = 3 + waveNum;
        wave.addMob(MobType.ZOMBIE, baseCount);
        if (waveNum >= 3) wave.addMob(MobType.SKELETON, baseCount / 2);
        if (waveNum >= 5) wave.addMob(MobType.SPIDER, baseCount / 3);
        if (waveNum >= 7) wave.addMob(MobType.CREEPER, baseCount / 4);
        if (waveNum >= 10) wave.addMob(MobType.WITCH, 2);
        if (waveNum >= 15) wave.addMob(MobType.VINDICATOR, 2);
        if (waveNum >= 20) wave.addMob(MobType.RAVAGER, 1);
        return wave;
    }

    public static Wave createBossRush(int waveNum) {
        Wave wave = new Wave(waveNum);
        switch (waveNum) {
            case 1:
                wave.addMob(MobType.VINDICATOR, 3);
                wave.addMob(MobType.WITCH, 1);
                break;
            case 2:
                wave.addMob(MobType.WITHER_SKELETON, 4);
                wave.addMob(MobType.BLAZE, 2);
                break;
            case 3:
                wave.addMob(MobType.PIGLIN_BRUTE, 3);
                wave.addMob(MobType.WITCH, 2);
                break;
            case 4:
                wave.addMob(MobType.RAVAGER, 1);
                wave.addMob(MobType.VINDICATOR, 4);
                break;
            case 5:
                wave.addMob(MobType.RAVAGER, 2);
                wave.addMob(MobType.WITHER_SKELETON, 4);
                wave.addMob(MobType.WITCH, 2);
                break;
            case 6:
                wave.addMob(MobType.WARDEN, 1);
                wave.addMob(MobType.PIGLIN_BRUTE, 4);
                break;
            // Any wave number not matched above lands here; for wave 9, extras is 3, giving 2
            // wardens, 5 ravagers and 6 piglin brutes.
            default:
                int extras = waveNum - 6;
                wave.addMob(MobType.WARDEN, 1 + extras / 2);
                wave.addMob(MobType.RAVAGER, 2 + extras);
                wave.addMob(MobType.PIGLIN_BRUTE, 3 + extras);
                break;
        }
        return wave;
    }

    public static Wave createLastStand(int waveNum) {
        Wave wave = new Wave(waveNum);
        // For wave 4, swarm is 18, giving 18 zombies, 6 skeletons, 4 spiders, 3 creepers and 2
        // witches. The Math.max floors keep early waves from rounding a type down to zero.
        int swarm = 6 + waveNum * 3;
        wave.addMob(MobType.ZOMBIE, swarm);
        wave.addMob(MobType.SKELETON, Math.max(2, swarm / 3));
        if (waveNum >= 2) wave.addMob(MobType.SPIDER, Math.max(2, swarm / 4));
        if (waveNum >= 3) wave.addMob(MobType.CREEPER, Math.max(1, swarm / 5));
        if (waveNum >= 4) wave.addMob(MobType.WITCH, Math.max(1, waveNum / 2));
        if (waveNum >= 5) wave.addMob(MobType.VINDICATOR, Math.max(1, waveNum / 3));
        if (waveNum >= 6) wave.addMob(MobType.WITHER_SKELETON, 2);
        // Adds one more ravager for every 8 waves, so waves 8 to 15 get 2 ravagers.
        if (waveNum >= 8) wave.addMob(MobType.RAVAGER, 1 + waveNum / 8);
        if (waveNum >= 10) wave.addMob(MobType.WARDEN, 1);
        return wave;
    }
}
