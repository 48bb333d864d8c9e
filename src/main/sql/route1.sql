-- Route 1, "de Jakhals": the gang hides a stolen copy of the Calfvel charter in a bank safe. Each clue is one digit; the safe's
-- code is the five digits in the order of the locations. Value types: 0 text, 1 number.
INSERT INTO settings VALUES ('gent', 17, 14, 51.062, 3.735, 51.040, 3.712, 5400, 0, NULL, '37859', 1);

INSERT INTO location (_id, location_nbr, location_name, latitude, longitude, location_marker_filename, location_info) VALUES
    (0, 1, 'Gravensteen', 51.05730, 3.72080, '', 'De burcht van de graven van Vlaanderen, midden in de stad.'),
    (1, 2, 'Sint-Niklaaskerk', 51.05400, 3.72160, '', 'Een kerk in Scheldegotiek aan de Korenmarkt.'),
    (2, 3, 'Belfort', 51.05380, 3.72490, '', 'De toren waar vroeger de privileges van de stad bewaard werden.'),
    (3, 4, 'Stadhuis', 51.05450, 3.72550, '', 'Het stadhuis, half gotisch en half renaissance.'),
    (4, 5, 'Sint-Baafskathedraal', 51.05300, 3.72700, '', 'De kathedraal van Gent.'),
    (5, 6, 'Vrijdagmarkt', 51.05680, 3.72600, '', 'Het grote plein met het standbeeld van Jacob van Artevelde.');

-- Tool types: 0 wiretap, 1 hacking, 3 anagram, 4 C14 scanner, 6 tracking, 10 question.
INSERT INTO tool VALUES
    (0, 0, 10, 'Een informant liet een raadsel achter bij de burcht.\nLos het op: het antwoord is het eerste cijfer van de code.',
        'Welk cijfer vond je?', 'briefing_jakhals', 'tool_question.png', 0),
    (1, 1, 6, 'Een lid van de Jakhals draagt een zender. Volg het signaal op de radar tot je bij hem bent.',
        NULL, 'briefing_jakhals', 'tool_tracking.png', 0),
    (2, 2, 0, 'We hebben een telefoongesprek van de Jakhals opgenomen. Luister goed.',
        'Welk cijfer hoorde je?', 'briefing_jakhals', 'tool_wiretap.png', 0),
    (3, 3, 3, 'De Jakhals verstopten een getallenreeks in een puzzel. Schud je toestel om de tegels te ordenen.',
        'Welk getal staat achteraan als de reeks klopt?', 'briefing_jakhals', 'tool_anagram.png', 0),
    (4, 4, 4, 'Ergens bij de kathedraal ligt een kluissleutel. Zoek hem met de C14-scanner.',
        'Welk cijfer staat op de sleutel?', 'briefing_jakhals', 'tool_c14.png', 0),
    (5, 5, 1, 'We vonden de laptop van de Jakhals. Kraak het wachtwoord.',
        'Welk cijfer staat in het bericht?', 'briefing_jakhals', 'tool_hacking.png', 0);

INSERT INTO tool_data (tool_id, data_type, value_type, value) VALUES
    (0, 'explanation', 0, 'Los het raadsel op.'),
    (0, 'text', 0, 'Tel de letters van GENT en trek er een af.'),
    (1, 'locationlat', 1, '51.05450'),
    (1, 'locationlng', 1, '3.72150'),
    (2, 'audiofile', 0, 'wiretap_jakhals'),
    (2, 'cantfindhint', 0, 'Het gesprek eindigt met het cijfer zeven.'),
    (3, 'numberofrows', 1, '1'),
    (3, 'numberofcolumns', 1, '4'),
    (3, 'valuetype', 1, '1'),
    (3, 'horizontalSpacingPercentage', 0, '0.04,0.04,0.04,0.04,0.04'),
    (3, 'verticalSpacingPercentage', 0, '0.3,0.3'),
    (3, 'initial', 0, '6,8,2,4'),
    (3, 'correct', 0, '2,4,6,8'),
    (4, 'c14hint', 0, 'De sleutel ligt vlak bij de ingang van de kathedraal.'),
    (4, 'foundtext', 0, 'Gevonden! Op de kluissleutel staat het cijfer 5.'),
    (4, 'overlayimage', 0, 'c14_overlay.png'),
    (4, 'foundimage', 0, 'c14_found_key.png'),
    (4, 'locationlat', 1, '51.05310'),
    (4, 'locationlng', 1, '3.72680'),
    (5, 'password', 0, 'Calfvel'),
    (5, 'explanation', 0, 'Het wachtwoord is de naam van de oorkonde die de Jakhals stalen.'),
    (5, 'hackinghint', 0, 'Lees de briefing nog eens: wat stalen de Jakhals?'),
    (5, 'hackingtext', 0, 'AAN: alle Jakhals\n\nDe kopie van het Calfvel ligt in de kluis. Het laatste cijfer van de code is 9.');

INSERT INTO hint (tool_id, hint_order, value_type, hint_value) VALUES
    (0, 0, 0, 'GENT heeft vier letters.'),
    (1, 0, 0, 'Loop in de richting waarin het signaal op de radar staat.'),
    (2, 0, 0, 'Luister naar het einde van het gesprek.'),
    (3, 0, 0, 'De reeks gaat telkens twee omhoog.'),
    (4, 0, 0, 'Kijk in de richting van de pijl en scan als je dichtbij bent.'),
    (5, 0, 0, 'Het wachtwoord is Calfvel.');

INSERT INTO clues (_id, location_id, value_type, value, correct_value, extra_hint) VALUES
    (0, 0, 1, NULL, '3', 'GENT heeft vier letters; trek er een af.'),
    (1, 2, 1, NULL, '7', 'Het gesprek eindigt met zeven.'),
    (2, 3, 1, NULL, '8', 'De reeks is 2, 4, 6, 8.'),
    (3, 4, 1, NULL, '5', 'Op de sleutel stond een vijf.'),
    (4, 5, 1, NULL, '9', 'Het bericht op de laptop noemt een negen.');

-- location_id -1: shown from the start; otherwise once that location is visited.
INSERT INTO point_of_interest (_id, poi_name, poi_description, poi_latitude, poi_longitude, poi_marker_filename, location_id) VALUES
    (0, 'Groentenmarkt', 'Een pleintje met de oude Groot Vleeshuis-hal.', 51.05630, 3.72150, '', -1),
    (1, 'Graslei', 'De kade met de gildehuizen aan de Leie.', 51.05500, 3.72050, '', 0),
    (2, 'Sint-Michielsbrug', 'De brug met het mooiste uitzicht op de drie torens.', 51.05410, 3.71980, '', 1),
    (3, 'Lakenhalle', 'De hal van de lakenhandelaars naast het Belfort.', 51.05370, 3.72450, '', 2),
    (4, 'Botermarkt', 'Het plein voor het stadhuis.', 51.05470, 3.72600, '', 3),
    (5, 'Dulle Griet', 'Een reusachtig kanon aan de Vrijdagmarkt.', 51.05650, 3.72520, '', 4);
