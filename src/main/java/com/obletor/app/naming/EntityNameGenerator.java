/*
 * Picks the lowest free name of the form prefix plus a number from 1 to 99, checking only
 * unarchived entities and ignoring case and whitespace.
 */
package com.obletor.app.naming;

import com.obletor.app.model.entity.Entity;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public interface EntityNameGenerator {

  static String generateName(String namePrefix, Stream<? extends Entity> entityStream) {
    final int MAX_ENTITY_NUMBER = 99;
    // remove all spaces from name while looking for collisions
    List<String> currentNames =
        entityStream
            .filter(e -> !e.isArchived())
            .map(e -> e.getName().toLowerCase().replaceAll("\\s", ""))
            .collect(Collectors.toList());
    // With prefix "Track " and live names "track 1" and "TRACK2", both normalize to taken values,
    // so i=3 returns "Track 3".
    for (int i = 1; i <= MAX_ENTITY_NUMBER; i++) {
      String name = namePrefix + i;
      String compareName = name.toLowerCase().replaceAll("\\s", "");
      if (!currentNames.contains(compareName)) {
        return name;
      }
    }
    // Reached only when every number from 1 to 99 is taken.
    return namePrefix + MAX_ENTITY_NUMBER;
  }
}
