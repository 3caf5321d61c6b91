/*
 * Builds Musician objects either blank, with a given id, or from a stored MusicianDto, whose id
 * becomes the new object's id before SaveStateRestore copies the DTO's other state onto it.
 */
package com.obletor.app.musician;

import com.obletor.app.state.SaveStateRestore;
import com.obletor.core.dto.musician.MusicianDto;

public class MusicianFactory
{
	private final SaveStateRestore restore = new SaveStateRestore();
	
	public Musician createMusician()
	{
		return new Musician();
	}
	
	public Musician createMusician(String guid)
	{
		return new Musician (guid);
	}
	
	public Musician createMusician (MusicianDto dto)
	{
		Musician musician = createMusician(dto.getId());
		restore.apply(dto, musician);
		return musician;
	}
}
