package unnamed;

/**
 * An event area of the map. Type 0 runs its event when the party leader steps into bounds; type 1
 * runs it once when the map is fully loaded. once lets a type-0 trigger run only the first time.
 */
public final class Trigger {

    public int type;
    public Rect bounds;
    public int eventId;
    public boolean once;
    private boolean fired;
    private boolean inside;

    public Trigger(int type, int x, int y, int width, int height, int eventId, boolean once) {
        this.type = type;
        this.bounds = new Rect(x, y, width, height);
        this.eventId = eventId;
        this.once = once;
    }

    /** Queues the event for the ScriptRunner. */
    public void fire(BattleScene scene) {
        // fired is set here, so once blocks a second entry even before the queued event has run.
        this.fired = true;
        ScriptRunner.queue.addElement(EventData.entries[this.eventId]);
    }

    /**
     * Called each idle frame: runs the event on the frame the leader enters the area and returns
     * true then.
     */
    public boolean trigger(BattleScene scene) {
        Walker hero = scene.hero();
        // Only an outside-to-inside change fires. Standing inside keeps inside true and fires
        // nothing more.
        boolean wasInside = this.inside;
        this.inside = ResourceUtil.rectHit(hero.posX, hero.posY, this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
        // inside is tracked for type 1 too, but only type 0 fires from here.
        if (this.type != 0 || !this.inside || wasInside || (this.once && this.fired)) {
            return false;
        }
        this.fire(scene);
        return true;
    }
}
