/**
 * Builds one of seven map layouts, chosen by level 0–6; any other value adds nothing. Each layout
 * first adds zones under consecutive indices from 0, then links pairs of those already-added
 * indices with a third argument of 1, 2 or 3. Objects and the player are placed only when fromSave
 * is false, so a load from a save rebuilds zones and links alone. Leading zones pass small paired
 * values and a true fourth flag, and trailing zones pass 100 as the second value and a false
 * fourth flag. In every level the last addZone argument is -1 exactly where the third flag is
 * true.
 */
public final class LevelLoader {
    
    
    public static void loadLevel(int level, boolean fromSave)
    {
        
        
        // Level 0 has four zones; the trailing zone 3 takes 104 and 100. Three links join 0–3, 0–1
        // and 1–2 with third arguments 1, 2 and 3, in that order. A fresh start places four
        // objects of types 15, 17, 30 and 34, then the player at (11, 10) with
        // GameScreen.playerLook.
        if(level == 0)
        {                
            MapManager.addZone(0, 0, 8, 10, 8, 1, 2, true, true, true, true, -1);
            MapManager.addZone(1, 10, 8, 6, 8, 2, 1, true, true, true, true, -1);
            MapManager.addZone(2, 8, 0, 8, 8, 1, 2, true, true, true, true, -1);
            MapManager.addZone(3, 0, 0, 8, 8, 104, 100, false, false, true, false, -1);
        
            MapManager.linkZones(0, 3, 1); MapManager.linkZones(0, 1, 2);
            MapManager.linkZones(1, 2, 3);
        
            if(!fromSave)
            {
                MapManager.placeObject(12, 4, 15, true);
                MapManager.placeObject(11, 12, 17, false);
                MapManager.placeObject(8, 5, 30, false);
                MapManager.placeObject(0, 0, 34, false);
                //rules
                Units.placePlayer(11, 10, GameScreen.playerLook);
            
            }
        }
        
        // Level 1 has two leading zones and three trailing ones with first values 65, 66 and 67.
        // Only two links are made, 0–1 and 0–2, so zone 2 is one of the trailing zones. A fresh
        // start places sixteen objects and then the player at (12, 8).
        if(level == 1)
        {                
            MapManager.addZone(0, 8, 5, 14, 8, 1, 2, true, true, true, true, -1);
            MapManager.addZone(1, 14, 13, 8, 10, 2, 1, true, true, true, true, -1);
            MapManager.addZone(2, 0, 0, 8, 23, 65, 100, false, false, true, false, -1);
            MapManager.addZone(3, 8, 0, 14, 5, 66, 100, false, false, true, false, -1);
            MapManager.addZone(4, 8, 13, 6, 10, 67, 100, true, false, true, false, -1);
        
            MapManager.linkZones(0, 1, 1); MapManager.linkZones(0, 2, 2);
            if(!fromSave)
            {
                MapManager.placeObject(14, 13, 13, false);
                MapManager.placeObject(8, 5, 15, false);
                MapManager.placeObject(8, 11, 15, false);
                MapManager.placeObject(12, 5, 20, true);
                MapManager.placeObject(19, 13, 31, true);
                MapManager.placeObject(16, 5, 1, true);
                MapManager.placeObject(9, 14, 33, false);
                MapManager.placeObject(11, 18, 33, true);
                MapManager.placeObject(9, 21, 33, true);
                MapManager.placeObject(8, 1, 35, true);
                
                // Type 34 repeats with first argument 0 and second arguments 1, 6, 11, 16 and 21,
                // a step of 5. The flags alternate, and the pair (0, 1) is passed twice, once with
                // each flag.
                MapManager.placeObject(0, 1, 34, true); MapManager.placeObject(0, 1, 34, false);
                MapManager.placeObject(0, 6, 34, true); MapManager.placeObject(0, 11, 34, false);
                MapManager.placeObject(0, 16, 34, true); MapManager.placeObject(0, 21, 34, false);
                //rules
                Units.placePlayer(12, 8, GameScreen.playerLook);
            }
        }
        
        // Level 2 has five leading zones, two of them with a false third flag and a last value of
        // 6, plus trailing zones 5 and 6. Five links join 0–1, 1–2, 2–3, 2–4 and 3–6. A fresh
        // start places nine objects, including type 34 at second argument 0 with first arguments
        // 1, 6, 11 and 16, and then the player at (9, 15).
        if(level == 2)
        {                  
            MapManager.addZone(0, 0, 8, 6, 8, 3, 2, true, true, false, true, 6);
            MapManager.addZone(1, 0, 16, 6, 8, 2, 1, true, true, true, true, -1);
            MapManager.addZone(2, 6, 16, 12, 8, 1, 1, true, true, true, true, -1);
            MapManager.addZone(3, 6, 12, 6, 4, 2, 2, true, true, true, true, -1);
            MapManager.addZone(4, 12, 8, 6, 8, 3, 2, true, true, false, true, 6);
        
            MapManager.addZone(5, 0, 0, 18, 8, 81, 100, false, false, true, false, -1);
            MapManager.addZone(6, 6, 8, 6, 4, 82, 100, false, true, true, false, -1);
            
            MapManager.linkZones(0, 1, 1);
            MapManager.linkZones(1, 2, 2);
            MapManager.linkZones(2, 3, 3);
            MapManager.linkZones(2, 4, 2);
            MapManager.linkZones(3, 6, 1);
            
            if(!fromSave)
            {
                MapManager.placeObject(16, 16, 15, false);
                MapManager.placeObject(6, 12, 30, false);
                MapManager.placeObject(7, 9, 33, false);
                MapManager.placeObject(11, 9, 33, false);
                MapManager.placeObject(3, 0, 35, true);
                MapManager.placeObject(1, 0, 34, false);
                MapManager.placeObject(6, 0, 34, true);
                MapManager.placeObject(11, 0, 34, false);
                MapManager.placeObject(16, 0, 34, true);
                //rules
                Units.placePlayer(9, 15, GameScreen.playerLook);
            }
        }
        
        // Level 3 has four leading zones, where zones 0 and 1 take a false third flag and 12, and
        // four trailing zones with first values 66, 107, 81 and 67. Four links join 0–2, 1–2, 2–3
        // and 3–4. A fresh start places eleven objects, then the player at (12, 8).
        if(level == 3)
        {                      
            MapManager.addZone(0, 0, 6, 8, 8, 3, 2, true, true, false, true, 12);
            MapManager.addZone(1, 0, 14, 8, 12, 1, 1, true, true, false, true, 12);
            MapManager.addZone(2, 8, 6, 8, 12, 2, 2, true, true, true, true, -1);
            MapManager.addZone(3, 16, 0, 6, 14, 1, 1, true, true, true, true, -1);
        
            MapManager.addZone(4, 0, 0, 16, 6, 66, 100, false, false, true, false, -1);
            MapManager.addZone(5, 8, 18, 8, 8, 107, 100, true, true, true, false, -1);
            MapManager.addZone(6, 16, 18, 6, 8, 81, 100, false, false, true, false, -1);
            MapManager.addZone(7, 16, 14, 6, 4, 67, 100, true, true, true, false, -1);
        
            MapManager.linkZones(0, 2, 1);
            MapManager.linkZones(1, 2, 2);
            MapManager.linkZones(2, 3, 3);
            MapManager.linkZones(3, 4, 2);
            if(!fromSave)
            {
                MapManager.placeObject(18, 2, 17, false);
                MapManager.placeObject(11, 6, 1, true);
                MapManager.placeObject(19, 8, 7, false);
                MapManager.placeObject(17, 15, 33, false);
                MapManager.placeObject(20, 16, 33, true);
                MapManager.placeObject(11, 18, 35, true);
                MapManager.placeObject(8, 21, 34, true);
                MapManager.placeObject(14, 18, 34, false);
                MapManager.placeObject(18, 25, 34, false);
                MapManager.placeObject(3, 1, 34, true); MapManager.placeObject(10, 1, 34, false);
                //rules
                Units.placePlayer(12, 8, GameScreen.playerLook);
            }
        }
        
        // Level 4 has five leading zones, with zones 0 and 1 taking 8 and 10 as last values, and
        // four trailing ones. Six links join 0–1, 0–2, 1–4, 2–3, 3–4 and 4–5. Unlike levels 0–3,
        // the player is placed first, at (8, 8), followed by nine objects; type 34 appears four
        // times, all with second argument 22 and a false flag.
        if(level == 4)
        {                  
            MapManager.addZone(0, 0, 0, 8, 6, 2, 1, true, true, false, true, 8);
            MapManager.addZone(1, 8, 0, 10, 6, 3, 2, true, true, false, true, 10);
            MapManager.addZone(2, 0, 6, 6, 9, 1, 1, true, true, true, true, -1);
            MapManager.addZone(3, 6, 6, 6, 5, 3, 2, true, true, true, true, -1);
            MapManager.addZone(4, 12, 6, 6, 9, 1, 1, true, true, true, true, -1);
        
            MapManager.addZone(5, 6, 11, 6, 4, 68, 100, true, true, true, false, -1);
            MapManager.addZone(6, 0, 15, 6, 8, 81, 100, true, false, true, false, -1);
            MapManager.addZone(7, 6, 15, 6, 8, 81, 100, false, false, true, false, -1);
            MapManager.addZone(8, 12, 15, 6, 8, 81, 100, true, false, true, false, -1);
            
        
            MapManager.linkZones(0, 1, 1);
            MapManager.linkZones(0, 2, 2);
            MapManager.linkZones(1, 4, 1);
            MapManager.linkZones(2, 3, 1);
            MapManager.linkZones(3, 4, 1);
            MapManager.linkZones(4, 5, 1);
            
            if(!fromSave)
            {
                //rules
                Units.placePlayer(8, 8, GameScreen.playerLook);
            
                MapManager.placeObject(13, 10, 6, false);
                MapManager.placeObject(16, 6, 1, true);
                MapManager.placeObject(0, 8, 26, true);
                MapManager.placeObject(10, 6, 8, true);
                MapManager.placeObject(1, 22, 34, false); MapManager.placeObject(6, 22, 34, false);
                MapManager.placeObject(11, 22, 34, false); MapManager.placeObject(16, 22, 34, false);
                MapManager.placeObject(6, 11, 35, false);
            }
        }
        
        // Level 5 has seven leading zones, five of them with a false third flag and last value 7
        // or 9, and three trailing ones. Seven links are made, and zone 2 takes part in five of
        // them (to 0, 3, 4, 5 and 8). A fresh start places the player at (17, 7), then fifteen
        // objects.
        if(level == 5)
        {                        
            MapManager.addZone(0, 8, 8, 7, 5, 2, 2, true, true, false, true, 7);
            MapManager.addZone(1, 8, 13, 7, 5, 1, 1, true, true, false, true, 7);
            MapManager.addZone(2, 15, 0, 6, 13, 2, 2, true, true, true, true, -1);
            MapManager.addZone(3, 15, 13, 6, 8, 3, 3, true, true, true, true, -1);
            MapManager.addZone(4, 21, 0, 6, 7, 1, 1, true, true, false, true, 9);
            
            MapManager.addZone(5, 21, 7, 6, 6, 3, 2, true, true, false, true, 7);
            MapManager.addZone(6, 21, 13, 6, 8, 2, 3, true, true, false, true, 9);
        
            
            
            MapManager.addZone(7, 0, 0, 8, 21, 65, 100, false, false, true, false, -1);
            MapManager.addZone(8, 8, 0, 7, 8, 69, 100, false, false, true, false, -1);
            MapManager.addZone(9, 8, 18, 7, 3, 67, 100, true, false, true, false, -1);
        
            MapManager.linkZones(0, 2, 1);
            MapManager.linkZones(2, 4, 2); MapManager.linkZones(2, 3, 2);
            MapManager.linkZones(1, 3, 3);
            MapManager.linkZones(3, 6, 2);
            MapManager.linkZones(2, 5, 1); MapManager.linkZones(2, 8, 1);
            
            if(!fromSave)
            {
                //rules
                Units.placePlayer(17, 7, GameScreen.playerLook);
            
                MapManager.placeObject(16, 1, 17, false);
                MapManager.placeObject(15, 7, 8, false);
                MapManager.placeObject(19, 13, 1, true);
                MapManager.placeObject(18, 5, 2, false);
                MapManager.placeObject(16, 14, 6, false);
                MapManager.placeObject(12, 19, 33, false);
                MapManager.placeObject(9, 6, 33, false);
                MapManager.placeObject(13, 6, 33, true);
                MapManager.placeObject(9, 1, 33, true);
                MapManager.placeObject(13, 1, 33, false);
                MapManager.placeObject(0, 2, 34, false);
                MapManager.placeObject(0, 7, 34, true);
                MapManager.placeObject(0, 12, 34, false);
                MapManager.placeObject(0, 17, 34, true);
                MapManager.placeObject(8, 18, 35, true);
            }
        }
        
        // Level 6 is the largest, with six leading zones and six trailing ones. Zone 3 alone has a
        // false third flag, with last value 25. Seven links join 0–8, 0–1, 0–2, 1–3, 2–4, 4–5 and
        // 3–5. A fresh start places the player at (9, 9), then fifteen objects.
        if(level == 6)
        {                      
            MapManager.addZone(0, 13, 4, 6, 4, 3, 2, true, true, true, true, -1);
            MapManager.addZone(1, 8, 8, 8, 8, 1, 3, true, true, true, true, -1);
            MapManager.addZone(2, 16, 8, 8, 8, 2, 1, true, true, true, true, -1);
       
            MapManager.addZone(3, 0, 16, 14, 8, 2, 1, true, true, false, true, 25);
            MapManager.addZone(4, 18, 16, 6, 4, 3, 3, true, true, true, true, -1);
            MapManager.addZone(5, 14, 20, 10, 4, 1, 2, true, true, true, true, -1);
        
            MapManager.addZone(6, 0, 0, 8, 8, 65, 100, false, false, true, false, -1);
            MapManager.addZone(7, 0, 8, 8, 8, 104, 100, false, false, true, false, -1);
        
            MapManager.addZone(8, 8, 0, 16, 4, 66, 100, false, false, true, false, -1);
            MapManager.addZone(9, 8, 4, 5, 4, 67, 100, false, false, true, false, -1);
            MapManager.addZone(10, 19, 4, 5, 4, 67, 100, false, true, true, false, -1);
        
            MapManager.addZone(11, 14, 16, 4, 4, 67, 100, true, true, true, false, -1);
        
        
            MapManager.linkZones(0, 8, 1);
            MapManager.linkZones(0, 1, 2);
            MapManager.linkZones(0, 2, 3);
            MapManager.linkZones(1, 3, 2);
            MapManager.linkZones(2, 4, 1);
            MapManager.linkZones(4, 5, 2);
            MapManager.linkZones(3, 5, 3);
            
            if(!fromSave)
            {
                //rules
                Units.placePlayer(9, 9, GameScreen.playerLook);
   
                MapManager.placeObject(13, 6, 8, false);
                MapManager.placeObject(16, 11, 32, false);
                MapManager.placeObject(8, 11, 1, false);
                MapManager.placeObject(12, 11, 22, false);
                MapManager.placeObject(18, 9, 17, false);
                MapManager.placeObject(21, 8, 10, true);
                MapManager.placeObject(22, 17, 6, true);
                MapManager.placeObject(10, 6, 33, false);
                MapManager.placeObject(21, 6, 33, true);
                MapManager.placeObject(16, 18, 33, false);
                MapManager.placeObject(13, 1, 33, true);
                MapManager.placeObject(20, 1, 33, false);
                MapManager.placeObject(0, 2, 34, false);
                MapManager.placeObject(0, 7, 34, true);
                MapManager.placeObject(0, 4, 35, false);
            }
        }
    }
}
