<?php
// Stand-in for the WordPress site of OVOWeb's package: a page that lists the theme folders.
$themes = array_map('basename', glob(__DIR__ . '/wp-content/themes/*', GLOB_ONLYDIR));
?>
<!DOCTYPE html>
<html>
<head><title>OVOWeb site</title></head>
<body>
<h1>OVOWeb site</h1>
<p>PHP <?= PHP_VERSION ?>, themes: <?= htmlspecialchars(implode(', ', $themes)) ?></p>
</body>
</html>
