package AM.arenaMaker.game;

/**
 * Game modes supported by the arena engine. Each mode encodes what the game
 * needs to know (does this mode use teams? mobs? waves? a KOTH zone? etc.)
 * so subsystems can switch on it in one place.
 */
public enum GameMode {

    /**
     * Columns follow the constructor order: display, min, max, mobs, waves, pvp, koth, infected,
     * teams. Reordering parameters silently reassigns every flag.
     */
    DUEL           ("1v1 Duel",            2, 2,  false, false, true,  false, false, false),
    FFA            ("Free For All",        2, 16, false, false, true,  false, false, false),
    WAVES          ("Wave Survival",       1, 4,  true,  true,  false, false, false, false),
    INFECTED       ("Infected",            4, 16, false, false, true,  false, true,  false),
    KOTH           ("King of the Hill",    2, 8,  false, false, true,  true,  false, false),
    TDM            ("Team Deathmatch",     4, 16, false, false, true,  false, false, true),
    BOSS_RUSH      ("Boss Rush",           1, 4,  true,  true,  false, false, false, false),
    LAST_STAND     ("Last Stand",          1, 6,  true,  true,  false, false, false, false);

    private final String display;
    private final int minPlayers;
    private final int maxPlayers;
    private final boolean mobsEnabled;        // mobs spawn in this mode
    private final boolean wavesEnabled;       // multi-wave progression
    private final boolean pvpEnabled;         // PvP enabled
    private final boolean kothZone;           // KOTH zone active
    private final boolean infected;           // some players start as infected
    private final boolean teams;              // Red/Blue teams with team armor

    /**
     * minPlayers is the threshold GameManager uses to auto-start a WAITING session.
     */
    GameMode(String display, int minPlayers, int maxPlayers,
             boolean mobsEnabled, boolean wavesEnabled,
             boolean pvpEnabled, boolean kothZone, boolean infected, boolean teams) {
        this.display = display;
        this.minPlayers = minPlayers;
        this.maxPlayers = maxPlayers;
        this.mobsEnabled = mobsEnabled;
        this.wavesEnabled = wavesEnabled;
        this.pvpEnabled = pvpEnabled;
        this.kothZone = kothZone;
        this.infected = infected;
        this.teams = teams;
    }

    public String getDisplay()      { return display; }
    public int getMinPlayers()      { return minPlayers; }
    public int getMaxPlayers()      { return maxPlayers; }
    public boolean isMobsEnabled()  { return mobsEnabled; }
    public boolean isWavesEnabled() { return wavesEnabled; }
    public boolean isPvpEnabled()   { return pvpEnabled; }
    public boolean hasKothZone()    { return kothZone; }
    public boolean isInfected()     { return infected; }
    public boolean hasTeams()       { return teams; }

    /** Parse a mode by name; falls back to DUEL. */
    public static GameMode fromName(String name) {
        // Matching is against the constant name, ignoring case, not the display text. Unknown
        // names and null fall back to DUEL.
        for (GameMode m : values()) {
            if (m.name().equalsIgnoreCase(name)) return m;
        }
        return DUEL;
    }
}
