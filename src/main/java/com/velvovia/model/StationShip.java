package com.velvovia.model;

import de.greenrobot.dao.DaoException;

import java.util.List;

/**
 * Entity with a not-null link to one PolygonShip through polygonId. It also has a lazily loaded
 * list of CoordinateShip rows that point back to it by id.
 */
public class StationShip {

    private Long id;
    private String name;
    private String number;
    private String mp3File;
    /**
     * Primitive long, so it is 0 until set.
     */
    private long polygonId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient StationShipDao myDao;

    private PolygonShip polygonShip;
    /**
     * Holds the polygonId that polygonShip was loaded for. Null means the relation has never been
     * resolved.
     */
    private Long polygonShip__resolvedKey;

    private List<CoordinateShip> stationCoordinates;

    public StationShip() {
    }

    public StationShip(Long id) {
        this.id = id;
    }

    public StationShip(Long id, String name, String number, String mp3File, long polygonId) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.mp3File = mp3File;
        this.polygonId = polygonId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, so delete, update and refresh throw until the entity
        // is attached again.
        myDao = daoSession != null ? daoSession.getStationShipDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getMp3File() {
        return mp3File;
    }

    public void setMp3File(String mp3File) {
        this.mp3File = mp3File;
    }

    public long getPolygonId() {
        return polygonId;
    }

    public void setPolygonId(long polygonId) {
        this.polygonId = polygonId;
    }

    /** To-one relationship, resolved on first access. */
    public PolygonShip getPolygonShip() {
        long __key = this.polygonId;
        // Reloads whenever polygonId differs from the key cached at the last resolve. For example,
        // a cached key of 3 followed by setPolygonId(5) triggers a new load. The load runs outside
        // the lock, and only the pair of assignments is synchronized so the two fields always
        // match.
        if (polygonShip__resolvedKey == null || !polygonShip__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PolygonShipDao targetDao = daoSession.getPolygonShipDao();
            // If no row has this key, null is cached with the key, and nothing reloads until
            // polygonId changes.
            PolygonShip polygonShipNew = targetDao.load(__key);
            synchronized (this) {
                polygonShip = polygonShipNew;
            	polygonShip__resolvedKey = __key;
            }
        }
        return polygonShip;
    }

    public void setPolygonShip(PolygonShip polygonShip) {
        if (polygonShip == null) {
            throw new DaoException("To-one property 'polygonId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.polygonShip = polygonShip;
            // getId() returns a Long. A target without an id unboxes null here and throws
            // NullPointerException.
            polygonId = polygonShip.getId();
            polygonShip__resolvedKey = polygonId;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<CoordinateShip> getStationCoordinates() {
        if (stationCoordinates == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CoordinateShipDao targetDao = daoSession.getCoordinateShipDao();
            List<CoordinateShip> stationCoordinatesNew = targetDao._queryStationShip_StationCoordinates(id);
            synchronized (this) {
                // Checked again under the lock so a list another thread stored first is kept, not
                // replaced.
                if(stationCoordinates == null) {
                    stationCoordinates = stationCoordinatesNew;
                }
            }
        }
        return stationCoordinates;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetStationCoordinates() {
        stationCoordinates = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

}
