package unnamed;

/**
 * A walker that belongs to the party. BattleScene.setMainHero marks exactly one member as the
 * leader: the one the keys steer and the others follow.
 */
public class PartyMember extends Walker {

    public boolean leader;

    /**
     * Passes everything to Walker, and leader starts false.
     */
    public PartyMember(int id, Walker hero, Actor root, GameMap map) {
        super(id, hero, root, map);
    }
}
