package com.velvovia.wrapper;

import com.velvovia.R;
import com.velvovia.application.VelvoVia;
import com.velvovia.model.File;
import com.velvovia.model.FileDao;
import com.velvovia.model.Station;
import com.velvovia.model.Station_File;
import com.velvovia.model.Station_FileDao;

import de.greenrobot.dao.query.Query;

import java.util.ArrayList;
import java.util.List;

/**
 * FileWrapper contains methods to retrieve and analyze Files It is a part of
 * Yopegu Wrapper
 * 
 */
public class FileWrapper extends YopeguWrapper {

	FileDao fileDao;
	Station_FileDao stationFileDao;
	Query<File> queryFile;
	Query<Station_File> queryStationFile;
	final int FIRST_POSITION_OF_LIST = 0;

	
	public FileWrapper() {
		fileDao = getSession().getFileDao();
		stationFileDao = getSession().getStation_FileDao();
	}

	/**
	 * Get file from file object id
	 * 
	 * @param fileObjectId
	 * @return
	 */
	public File getFileFromObjectId(String fileObjectId) {
		// Throws IndexOutOfBoundsException when no file has this object id.
		queryFile = fileDao.queryBuilder().limit(1)
				.where(FileDao.Properties.ObjectId.eq(fileObjectId)).build();
		return queryFile.list().get(FIRST_POSITION_OF_LIST);
	}

	/**
	 * Get the files of the given station
	 * 
	 * @param station
	 * @return
	 */
	public List<File> getFilesFromStation(Station station) {
		// The leading comma adds station and file to greenDAO's "FROM station_file T", and the
		// WHERE joins them on the link columns.
		queryStationFile = stationFileDao.queryRawCreate(
				" , station S, file F WHERE T.STATION_ID=S._ID AND T.FILE_ID=F._ID AND S.OBJECT_ID=?", String.valueOf(station.getObjectId()));
		List<Station_File> stationFiles = queryStationFile.list();
		List<File> files = new ArrayList<File>();
		for (Station_File stationFile : stationFiles) {
			// Files come back in the order of the link rows, because the query has no ORDER BY.
			files.add(stationFile.getFile());
		}
		return files;
	}

	/**
	 * Get all files stored in sqlite table
	 * 
	 * @return
	 */
	public List<File> getFiles() {
		return fileDao.loadAll();
	}

	/**
	 * It requires a file so it will find himself the app context
	 * 
	 * @param currentClickedFile
	 * @return
	 */
	public String getTitleFromFile(File currentClickedFile) {
		VelvoVia yopegu = (VelvoVia) VelvoVia.getYopeguContext();
		int typeFile = currentClickedFile.getType();

		// Types 0, 1 and 2 map to the three file title strings; any other type returns null.
		if (typeFile == 0)
			return yopegu.getResources().getString(R.string.standard_file);
		else if (typeFile == 1)
			return yopegu.getResources().getString(R.string.interview_file);
		else if (typeFile == 2)
			return yopegu.getResources().getString(R.string.did_you_know_file);
		return null;
	}
}
