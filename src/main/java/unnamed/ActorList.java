package unnamed;

/**
 * The map's actors as a doubly linked list through Actor.next/prev. Any change marks the map's
 * draw order dirty, so the next frame re-sorts and draws the new set.
 */
public final class ActorList {

    public Actor head;
    public int size;
    private GameMap map;

    public ActorList(GameMap map) {
        this.map = map;
    }

    /** Appends at the tail. */
    public void add(Actor actor) {
        actor.next = null;
        actor.prev = null;
        if (this.head == null) {
            this.head = actor;
        }
        else {
            Actor last = this.head;
            // Walks to the tail on every add, so the cost grows with the list.
            while (last.next != null) {
                last = last.next;
            }
            last.next = actor;
            actor.prev = last;
        }
        ++this.size;
        this.map.orderDirty = true;
    }

    /**
     * Unlinks the actor. Its own next link is kept, so a loop that is standing on it can still
     * step to the following actor.
     */
    public void remove(Actor actor) {
        Actor prev = null;
        for (Actor a = this.head; a != null; a = a.next) {
            // Matched by identity; an actor not in the list leaves head, size and draw order
            // untouched.
            if (a == actor) {
                if (prev == null) {
                    this.head = actor.next;
                }
                else {
                    prev.next = actor.next;
                }
                if (actor.next != null) {
                    actor.next.prev = prev;
                }
                --this.size;
                this.map.orderDirty = true;
                return;
            }
            prev = a;
        }
    }

    public void clear() {
        // Actors keep their old next/prev links; add resets them before reuse.
        this.head = null;
        this.size = 0;
        this.map.orderDirty = true;
    }

    public Actor findActor(int id) {
        for (Actor a = this.head; a != null; a = a.next) {
            // First match in list order; several actors may share an id, as every Enemy passes -1.
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }
}
