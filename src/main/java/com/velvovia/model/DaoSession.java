/*
 * Builds one database session that owns sixteen DAOs, one per entity and join table, all working
 * on the given SQLiteDatabase. The constructor copies each DAO's config out of the shared map and
 * gives the copy an identity scope of the requested type. It then builds the DAO on that copy with
 * this session as its owner and registers the DAO under its entity class. Entities attached to the
 * session, such as StationShip, call the getters to resolve their to-one and to-many relations and
 * to reach their own DAO for delete, update and refresh. clear drops every entity the identity
 * scopes have cached without touching the database.
 */
package com.velvovia.model;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session config copies; each one holds the identity scope its DAO caches entities in, and
     * clear empties those scopes through these same references.
     */
    private final DaoConfig cityDaoConfig;
    private final DaoConfig guideDaoConfig;
    private final DaoConfig tourDaoConfig;
    private final DaoConfig termDaoConfig;
    private final DaoConfig providerDaoConfig;
    private final DaoConfig languageDaoConfig;
    private final DaoConfig stationDaoConfig;
    private final DaoConfig locationDaoConfig;
    private final DaoConfig voteDaoConfig;
    private final DaoConfig fileDaoConfig;
    private final DaoConfig guide_LanguageDaoConfig;
    private final DaoConfig tour_StationDaoConfig;
    private final DaoConfig station_FileDaoConfig;
    private final DaoConfig stationShipDaoConfig;
    private final DaoConfig polygonShipDaoConfig;
    private final DaoConfig coordinateShipDaoConfig;

    /**
     * Created once in the constructor and final, so each getter returns the same DAO instance for
     * the whole life of the session.
     */
    private final CityDao cityDao;
    private final GuideDao guideDao;
    private final TourDao tourDao;
    private final TermDao termDao;
    private final ProviderDao providerDao;
    private final LanguageDao languageDao;
    private final StationDao stationDao;
    private final LocationDao locationDao;
    private final VoteDao voteDao;
    private final FileDao fileDao;
    private final Guide_LanguageDao guide_LanguageDao;
    private final Tour_StationDao tour_StationDao;
    private final Station_FileDao station_FileDao;
    private final StationShipDao stationShipDao;
    private final PolygonShipDao polygonShipDao;
    private final CoordinateShipDao coordinateShipDao;

    /**
     * type sets the identity scope kind for every DAO alike. daoConfigMap must hold a config under
     * each of the sixteen DAO classes below, because a missing key makes get return null and the
     * clone call then throws NullPointerException.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning comes before initIdentityScope so that the scope is set on this session's own
        // config, not on the map entry that other sessions may also be built from.
        cityDaoConfig = daoConfigMap.get(CityDao.class).clone();
        cityDaoConfig.initIdentityScope(type);

        guideDaoConfig = daoConfigMap.get(GuideDao.class).clone();
        guideDaoConfig.initIdentityScope(type);

        tourDaoConfig = daoConfigMap.get(TourDao.class).clone();
        tourDaoConfig.initIdentityScope(type);

        termDaoConfig = daoConfigMap.get(TermDao.class).clone();
        termDaoConfig.initIdentityScope(type);

        providerDaoConfig = daoConfigMap.get(ProviderDao.class).clone();
        providerDaoConfig.initIdentityScope(type);

        languageDaoConfig = daoConfigMap.get(LanguageDao.class).clone();
        languageDaoConfig.initIdentityScope(type);

        stationDaoConfig = daoConfigMap.get(StationDao.class).clone();
        stationDaoConfig.initIdentityScope(type);

        locationDaoConfig = daoConfigMap.get(LocationDao.class).clone();
        locationDaoConfig.initIdentityScope(type);

        voteDaoConfig = daoConfigMap.get(VoteDao.class).clone();
        voteDaoConfig.initIdentityScope(type);

        fileDaoConfig = daoConfigMap.get(FileDao.class).clone();
        fileDaoConfig.initIdentityScope(type);

        guide_LanguageDaoConfig = daoConfigMap.get(Guide_LanguageDao.class).clone();
        guide_LanguageDaoConfig.initIdentityScope(type);

        tour_StationDaoConfig = daoConfigMap.get(Tour_StationDao.class).clone();
        tour_StationDaoConfig.initIdentityScope(type);

        station_FileDaoConfig = daoConfigMap.get(Station_FileDao.class).clone();
        station_FileDaoConfig.initIdentityScope(type);

        stationShipDaoConfig = daoConfigMap.get(StationShipDao.class).clone();
        stationShipDaoConfig.initIdentityScope(type);

        polygonShipDaoConfig = daoConfigMap.get(PolygonShipDao.class).clone();
        polygonShipDaoConfig.initIdentityScope(type);

        coordinateShipDaoConfig = daoConfigMap.get(CoordinateShipDao.class).clone();
        coordinateShipDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config has its identity scope, since each DAO takes its
        // config at construction. Passing this gives each DAO its owning session.
        cityDao = new CityDao(cityDaoConfig, this);
        guideDao = new GuideDao(guideDaoConfig, this);
        tourDao = new TourDao(tourDaoConfig, this);
        termDao = new TermDao(termDaoConfig, this);
        providerDao = new ProviderDao(providerDaoConfig, this);
        languageDao = new LanguageDao(languageDaoConfig, this);
        stationDao = new StationDao(stationDaoConfig, this);
        locationDao = new LocationDao(locationDaoConfig, this);
        voteDao = new VoteDao(voteDaoConfig, this);
        fileDao = new FileDao(fileDaoConfig, this);
        guide_LanguageDao = new Guide_LanguageDao(guide_LanguageDaoConfig, this);
        tour_StationDao = new Tour_StationDao(tour_StationDaoConfig, this);
        station_FileDao = new Station_FileDao(station_FileDaoConfig, this);
        stationShipDao = new StationShipDao(stationShipDaoConfig, this);
        polygonShipDao = new PolygonShipDao(polygonShipDaoConfig, this);
        coordinateShipDao = new CoordinateShipDao(coordinateShipDaoConfig, this);

        // Registration maps each entity class to its DAO, so the inherited generic session methods
        // such as insert(entity) or load(Class, key) can pick the right DAO from the entity's
        // class. A class that is not registered here cannot go through them.
        registerDao(City.class, cityDao);
        registerDao(Guide.class, guideDao);
        registerDao(Tour.class, tourDao);
        registerDao(Term.class, termDao);
        registerDao(Provider.class, providerDao);
        registerDao(Language.class, languageDao);
        registerDao(Station.class, stationDao);
        registerDao(Location.class, locationDao);
        registerDao(Vote.class, voteDao);
        registerDao(File.class, fileDao);
        registerDao(Guide_Language.class, guide_LanguageDao);
        registerDao(Tour_Station.class, tour_StationDao);
        registerDao(Station_File.class, station_FileDao);
        registerDao(StationShip.class, stationShipDao);
        registerDao(PolygonShip.class, polygonShipDao);
        registerDao(CoordinateShip.class, coordinateShipDao);
    }
    
    /**
     * Empties the identity scopes of all sixteen DAOs, so entity instances handed out earlier are
     * no longer reused and the next load of the same key builds a new object from its row. Stored
     * data is unchanged.
     */
    public void clear() {
        cityDaoConfig.getIdentityScope().clear();
        guideDaoConfig.getIdentityScope().clear();
        tourDaoConfig.getIdentityScope().clear();
        termDaoConfig.getIdentityScope().clear();
        providerDaoConfig.getIdentityScope().clear();
        languageDaoConfig.getIdentityScope().clear();
        stationDaoConfig.getIdentityScope().clear();
        locationDaoConfig.getIdentityScope().clear();
        voteDaoConfig.getIdentityScope().clear();
        fileDaoConfig.getIdentityScope().clear();
        guide_LanguageDaoConfig.getIdentityScope().clear();
        tour_StationDaoConfig.getIdentityScope().clear();
        station_FileDaoConfig.getIdentityScope().clear();
        stationShipDaoConfig.getIdentityScope().clear();
        polygonShipDaoConfig.getIdentityScope().clear();
        coordinateShipDaoConfig.getIdentityScope().clear();
    }

    /**
     * Returns the shared instance built in the constructor. Entities such as StationShip call
     * these getters to reach the DAO of a related type when they resolve a relation lazily.
     */
    public CityDao getCityDao() {
        return cityDao;
    }

    public GuideDao getGuideDao() {
        return guideDao;
    }

    public TourDao getTourDao() {
        return tourDao;
    }

    public TermDao getTermDao() {
        return termDao;
    }

    public ProviderDao getProviderDao() {
        return providerDao;
    }

    public LanguageDao getLanguageDao() {
        return languageDao;
    }

    public StationDao getStationDao() {
        return stationDao;
    }

    public LocationDao getLocationDao() {
        return locationDao;
    }

    public VoteDao getVoteDao() {
        return voteDao;
    }

    public FileDao getFileDao() {
        return fileDao;
    }

    public Guide_LanguageDao getGuide_LanguageDao() {
        return guide_LanguageDao;
    }

    public Tour_StationDao getTour_StationDao() {
        return tour_StationDao;
    }

    public Station_FileDao getStation_FileDao() {
        return station_FileDao;
    }

    public StationShipDao getStationShipDao() {
        return stationShipDao;
    }

    /**
     * StationShip.getPolygonShip loads its to-one target through this DAO, keyed by its polygonId.
     */
    public PolygonShipDao getPolygonShipDao() {
        return polygonShipDao;
    }

    /**
     * StationShip.getStationCoordinates runs a query on this DAO with its own id to fetch its
     * to-many coordinate list.
     */
    public CoordinateShipDao getCoordinateShipDao() {
        return coordinateShipDao;
    }

}
