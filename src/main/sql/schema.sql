-- The tables of a route database (Data/db_gent_undercover_route<n>.db), with the columns that
-- GentUndercoverDataController reads. The build runs this, then the route's own script, with sqlite3.
CREATE TABLE location (_id INTEGER PRIMARY KEY, location_nbr INTEGER, location_name TEXT, latitude REAL,
    longitude REAL, visited INTEGER DEFAULT 0, location_marker_filename TEXT, location_info TEXT);
CREATE TABLE tool (_id INTEGER PRIMARY KEY, location_id INTEGER, tool_type INTEGER, tool_briefing TEXT NOT NULL,
    tool_question TEXT, tool_audio_filename TEXT, tool_image_filename TEXT NOT NULL,
    immediately_open_next_tool INTEGER DEFAULT 0);
CREATE TABLE tool_data (_id INTEGER PRIMARY KEY, tool_id INTEGER, data_type TEXT, value_type INTEGER, value TEXT);
CREATE TABLE hint (_id INTEGER PRIMARY KEY, tool_id INTEGER, hint_order INTEGER, value_type INTEGER, hint_value TEXT);
CREATE TABLE clues (_id INTEGER PRIMARY KEY, location_id INTEGER, value_type INTEGER, value TEXT,
    correct_value TEXT NOT NULL, extra_hint TEXT);
CREATE TABLE point_of_interest (_id INTEGER PRIMARY KEY, poi_name TEXT NOT NULL, poi_description TEXT NOT NULL,
    poi_latitude REAL, poi_longitude REAL, poi_marker_filename TEXT, location_id INTEGER);
CREATE TABLE settings (map_file_name TEXT, map_max_zoom_level INTEGER, map_min_zoom_level INTEGER,
    map_boundary_north REAL, map_boundary_east REAL, map_boundary_south REAL, map_boundary_west REAL,
    remaining_seconds REAL, game_ended INTEGER, game_start_time TEXT, correct_answer TEXT, answer_value_type INTEGER);
