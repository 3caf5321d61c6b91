/*
 * Keeps musicians in memory keyed by id and saves them as a JSON list of MusicianDto in
 * musicians.json through the StorageService base. load first renames any jammers.json in the
 * default location to musicians.json. It then rebuilds each Musician through MusicianFactory. save
 * turns every musician into a DTO with SaveStateCapture and writes the whole list. Outside code
 * gets a read-only observable view of the map, so changes go only through add, delete and load.
 */
package com.obletor.app.musician;

import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.state.SaveStateCapture;
import com.obletor.app.storage.StorageException;
import com.obletor.app.storage.common.FileService;
import com.obletor.app.storage.common.StorageService;
import com.obletor.core.dto.musician.MusicianDto;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ObservableMap;

/**
 * Manages locally stored information about the musicians
 * the user connects with.
 * Information is saved to a file.
 */
@Singleton
public class MusicianStore extends StorageService
{
	private final MusicianFactory musicianFactory;
	private final FileService fileService;
	private final ObservableMap <String, Musician> musicians = FXCollections.observableHashMap();
	/**
	 * Wraps the same map, so listeners added through musicians() see the puts and removes made by
	 * add, delete and load, while callers cannot change it.
	 */
	private final ObservableMap <String, Musician> readOnlyMusicians = FXCollections.unmodifiableObservableMap(musicians);
	private final SaveStateCapture save = new SaveStateCapture();
	
	@Inject
	public MusicianStore (MusicianFactory musicianFactory, FileService fileService)
	{
		super("musicians.json", fileService);
		this.musicianFactory = musicianFactory;
		this.fileService = fileService;
	}
	
	public void add (Musician musician)
	{
		// Keyed by getId, so adding a musician whose id is already stored replaces the earlier
		// entry.
		musicians.put(musician.getId(), musician);
	}
	
	public Musician getMusician (String id)
	{
		return musicians.get(id);
	}
	
	public boolean hasMusician (String id)
	{
		return musicians.containsKey(id);
	}
	
	public List <Musician> listMusicians()
	{
		// Returns a new list, so later changes to the map do not alter what the caller holds.
		return new ArrayList <>(musicians.values());
	}
	
	public void delete (Musician musician)
	{
		musicians.remove(musician.getId());
	}
	
	public ObservableMap <String, Musician> musicians()
	{
		return readOnlyMusicians;
	}
	
	public void save()
	{
		List <MusicianDto> dtoList = new ArrayList <>();
		
		for (Map.Entry <String, Musician> musician : musicians.entrySet())
		{
			MusicianDto dto = save.capture(musician.getValue());
			dtoList.add(dto);
		}
		
		String json = gson.toJson(dtoList);
		saveJson(json);
	}
	
	/**
	 * If there is a saved file with "jammers" in the name instead of
	 * "musicians", rename it as "musicians".
	 */
	private void migrateLegacyFile (String location)
	{
		Path legacyPath = Paths.get(location, "jammers.json");
		
		if (!fileService.exists(legacyPath))
		{
			return;
		}
		
		Path newPath = Paths.get(location, "musicians.json");
		
		try
		{
			// With REPLACE_EXISTING, a legacy file overwrites any musicians.json already in that
			// location.
			fileService.move(legacyPath, newPath, StandardCopyOption.REPLACE_EXISTING);
		}
		catch (IOException e)
		{
			String message =
				String.format("Failure occurred while moving '%s' to '%s'", legacyPath, newPath);
			
			// The IOException becomes an unchecked StorageException, so load stops here before any
			// musician is read.
			throw new StorageException(message, e);
		}
	}
	
	public void load()
	{
		migrateLegacyFile(fileService.getDefaultLocation());
		
		// With no saved file, load leaves the map as it is and returns.
		if (this.exists() == false)
		{
			return;
		}
		
		String json = loadJson();
		Type dtoListType = new TypeToken <ArrayList <MusicianDto>> ()
		{
		}
		.getType();
		
		List <MusicianDto> dtoList = gson.fromJson(json, dtoListType);
		
		for (MusicianDto dto : dtoList)
		{
			Musician musician = musicianFactory.createMusician(dto);
			// The map is not cleared first, so entries missing from the file stay, and a DTO with
			// an id already present replaces that musician.
			musicians.put(dto.getId(), musician);
		}
	}
}
